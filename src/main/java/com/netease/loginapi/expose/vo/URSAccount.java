/*
 * Login result made of a username and its token.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.Exposed;

/**
 * 登录得到的帐号和 token
 */
public class URSAccount implements Exposed {
    private final String username;
    private final String token;

    public URSAccount(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public Object getExposedData(boolean forStatus) {
        return forStatus ? username : this;
    }
}
