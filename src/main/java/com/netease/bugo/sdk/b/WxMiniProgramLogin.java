/*
 * Opens a mini program through WxShare's API, picking the mini program type from the client type
 * that init reads from the BugoConfig. The callback is stored by setCallback but is not read
 * anywhere in this class.
 */
package com.netease.bugo.sdk.b;

import android.app.Activity;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.share.WxShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WxMiniProgramLogin {

    private LoginCallback callback;
    private int clientType = 0;

    public boolean init(BugoConfig config) {
        clientType = config.getClientType();
        return true;
    }

    public boolean isAvailable() {
        // Available only when the app is installed and its reported supported API level is at
        // least the given constant.
        if(WxShare.getInstance().getWxApi().isWXAppInstalled() && WxShare.getInstance().getWxApi().getWXAppSupportAPI() >= 0x25010500) {
            return true;
        }
        return false;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity, String... args) {


        String path = args[0];
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Appending "" turns a null path into the string "null" instead of leaving the field null.
        req.path = path+"";

        // clientType 0 selects miniprogramType 2 and clientType 2 selects 0; any other value
        // leaves userName and miniprogramType at the Req defaults.
        switch (clientType) {
            case 0:
                req.userName = ""; // 小程序的 ID
                req.miniprogramType = 2;
                break;
            case 2:
                req.userName = ""; // 小程序的 ID
                req.miniprogramType = 0;
                break;
        }

        WxShare.getInstance().getWxApi().sendReq(req);

    }
}
