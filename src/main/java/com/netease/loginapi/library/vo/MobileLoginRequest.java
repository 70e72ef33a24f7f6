/*
 * Builds a login by mobile number and password, and also serves as the base of TicketLoginRequest.
 * onPreSerialize validates the number and requires a non-empty device id and password. It then
 * encodes the password according to the option flags, adds the capture values if there is a
 * callback, and finally appends the lock and query flags from the options.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.impl.callback.CaptureCallback;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.PasswordEncryptor;

import java.net.URLEncoder;

/**
 * 使用手机号登录时构造的请求类
 */
public class MobileLoginRequest extends BaseRequest {
    private transient String mobile;
    private transient String password;
    private transient LoginOptions options;
    private transient CaptureCallback callback;



    public  MobileLoginRequest(String mobile, String password, LoginOptions options, NEConfig config, CaptureCallback callback) {
        super(true, config);
        this.mobile = mobile;
        this.password = password;
        // A null options argument is replaced by a default LoginOptions, so appendLoginOptions can
        // read its fields without a null check.
        this.options = options == null ? new LoginOptions() : options;
        this.callback = callback;
    }

    /**
     * Package-private so that the ticket subclass can send the same three flags without the mobile
     * and password steps.
     */
    void appendLoginOptions() {
        appendParameter("loginException", options.abnormalQueryFlag);
        appendParameter("needLeakInfo", options.leakQueryFlag);
        appendParameter("ignorelock", options.ignoreLock);
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.vertifyMobileNumber(mobile)) {
            tellInvalidParam("Invalid Mobile Number");
        }
        appendParameter("mobile", mobile);

        // The device id is only checked for emptiness here; it is not appended.
        String uuid = DeviceUtils.getUniqueId(URSdk.getContext());
        if(!Commons.notEmpty(uuid, password)) {
            tellInvalidParam("Invalid UUID or Empty Password");
        }
        // alreadyMD5Password takes precedence over encryptPassword. The next parameter is 1 when
        // either flag is set and 0 for a URL-encoded plain password.
        appendParameter("password",  options.alreadyMD5Password ? password : (
                options.encryptPassword ? PasswordEncryptor.encrypt(password) : URLEncoder.encode(password)));

        appendParameter("", options.alreadyMD5Password || options.encryptPassword ? 1 : 0);
        appendParameter("mobile", mobile);
        if (callback != null) {
            appendParameter("capture", callback.getCapture());
            appendParameter("captureVersion", callback.getCaptureVersion());
        }
        appendLoginOptions();
    }
}
