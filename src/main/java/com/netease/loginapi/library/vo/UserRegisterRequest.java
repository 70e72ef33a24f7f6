/*
 * Builds a registration request from an untyped info object, branching on its runtime class. Mail
 * info sends the username only when it is non-empty, plus the mobile, the URL-encoded password and
 * the SMS code. Mobile info sends only its flag, as isReactive.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.MailUserRegisterInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

public class UserRegisterRequest extends BaseRequest {

    /**
     * 注册传入信息类
     */
    private transient Object info;

    public UserRegisterRequest(Object info, NEConfig config) {
        super(config);
        this.info = info;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // The two type checks are separate ifs; an object of neither type adds nothing beyond the
        // base parameters.
        if (this.info instanceof MailUserRegisterInfo) {
            MailUserRegisterInfo mailInfo = (MailUserRegisterInfo) this.info;
            if(!TextUtils.isEmpty(mailInfo.getUsername())){
                appendParameter("username", mailInfo.getUsername());
            }
            appendParameter("mobile", mailInfo.getMobile());
            appendParameter("password", Commons.safeURLEncode(mailInfo.getPassword()));
            appendParameter("smscode", mailInfo.getSmscode());
        }
        if (info instanceof MobileUserRegInfo) {
            appendParameter("isReactive", ((MobileUserRegInfo) info).getFlag());
        }
    }
}
