/*
 * Carries a username and password login. onPreSerialize requires both to be non-empty, picks how
 * the password is sent from two option flags, and adds the capture values when a callback was
 * given.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.impl.callback.CaptureCallback;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.PasswordEncryptor;

import java.net.URLEncoder;

/**
 * 表示登陆请求的请求参数
 */
public class LoginRequest extends BaseRequest {
    /**
     * 帐号名
     */
    private transient String username;

    /**
     * 密码
     */
    private transient String password;

    /**
     * 是否对密码加密
     */
    private transient boolean encryptPassword;
    private transient boolean alreadyMD5Password;

    private transient CaptureCallback callback;

    /**
     * options is read here without a null check, so a null LoginOptions throws
     * NullPointerException; MobileLoginRequest substitutes defaults instead.
     */
    public LoginRequest(String username, String password, LoginOptions options, NEConfig config, CaptureCallback callback) {
        super(true, config);
        this.username = username;
        this.password = password;
        this.encryptPassword = options.encryptPassword;
        this.alreadyMD5Password = options.alreadyMD5Password;
        this.callback = callback;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(username, password)) {
            tellInvalidParam("用户名/密码不可为空");
        }
        appendParameter("username", username);
        // alreadyMD5Password takes precedence. The password is sent as is, else encrypted when
        // encryptPassword is set, else URL-encoded. passtype is 0 for the first two cases and 1
        // for the URL-encoded plain password.
        appendParameter("password", alreadyMD5Password ? password : (encryptPassword ? PasswordEncryptor.encrypt(password) : URLEncoder.encode(password)));
        appendParameter("passtype", (alreadyMD5Password || encryptPassword) ? 0 : 1);
        appendParameter("needmainaccount", 1);
        if (callback != null) {
            appendParameter("capture", callback.getCapture());
            appendParameter("captureVersion", callback.getCaptureVersion());
        }
    }
}
