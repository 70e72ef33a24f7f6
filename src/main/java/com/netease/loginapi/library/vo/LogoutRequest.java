/*
 * Sends a logout for one token. onPreSerialize throws URSException code 1003 when the token is
 * null or empty, so no parameters are built without one.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;

public class LogoutRequest extends BaseRequest {
    /**
     * 注销token
     */
    private transient String token;

    public LogoutRequest(String token, NEConfig config) {
        super(config);
        this.token = token;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(token)) {
            throw URSException.ofIO(1003, "token为空，无需执行注销");
        }
        appendParameter("token", token);
    }
}
