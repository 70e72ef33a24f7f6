/*
 * Starts an authorization by sending a SendAuth request through WxShare's API. The callback is
 * only stored here, for getCallback to return to whatever code handles the response.
 */
package com.netease.bugo.sdk.b;

import android.app.Activity;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.share.WxShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxLogin {

    private LoginCallback callback;


    public boolean init(BugoConfig config) {
        return true;
    }

    public boolean isAvailable() {
        return WxShare.getInstance().getWxApi().isWXAppInstalled();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void login(Activity activity, String... args) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // args[0] becomes the request's state; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        req.state = args[0];
        WxShare.getInstance().getWxApi().sendReq(req);
    }
}
