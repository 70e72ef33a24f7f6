/*
 * Sends an email username as the username parameter. The value is saved as constructor arg 0, then
 * read back and checked for emptiness in onPreSerialize.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;

/**
 * 以邮箱用户名为参数的请求
 */
public class EmailUsernameRequest extends BaseRequest {
    public EmailUsernameRequest(String email, NEConfig config) {
        super(config);
        saveConstructArgs(email);
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        final String email = (String) getArg(0);
        if(TextUtils.isEmpty(email)) {
            tellInvalidParam("The input email username is empty");
        }
        appendParameter("username", email);
    }
}
