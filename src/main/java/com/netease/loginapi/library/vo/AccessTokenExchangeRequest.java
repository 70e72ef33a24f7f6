/*
 * Builds the parameters for exchanging an access token for a login token. The constructor only
 * stores the three values. onPreSerialize checks them, then appends target, access_token, the
 * username from the base class and, for target 13 only, openid.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 使用accessToken置换token的请求体
 */
public class AccessTokenExchangeRequest extends BaseRequest {
    /**
     * 登录目标类型，13为微信登录
     */
    private transient int target;

    /**
     * 用于置换token的accessToken
     */
    private transient String accessToken;

    /**
     * 用于置换token的openid(微信登录下必须)
     */
    private transient String openid;

    public AccessTokenExchangeRequest(int target, String accessToken, String openid, NEConfig config) {
        super(config);
        this.target = target;
        this.accessToken = accessToken;
        this.openid = openid;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(accessToken)) {
            tellInvalidParam("用于置换token的accessToken为空");
        }
        // Target 13 is the one case that needs openid, both in this check and when appending
        // below; any other target is sent without openid.
        if (target == 13 && TextUtils.isEmpty(openid)) {
            tellInvalidParam("微信登录的openid为空");
        }
        appendParameter("target", target);
        appendParameter("access_token", accessToken);
        appendUsername();
        if (target == 13) {
            appendParameter("openid", openid);
        }
    }
}
