/*
 * Starts a login by passing the first argument to QQLoginActivity.Login, and checks availability
 * through QqShare. The callback is only stored here, so getCallback can hand it to whichever code
 * receives the login result.
 */
package com.netease.bugo.sdk.b;

import android.app.Activity;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQLoginActivity;
import com.netease.bugo.sdk.share.QqShare;

public class QqLogin {

    private LoginCallback callback;

    public boolean init(BugoConfig config) {
        return true;
    }

    public boolean isAvailable() {
        return QqShare.getInstance().isAvailable(BugoSDK.getInstance().getContext());
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * args must hold at least one element, because args[0] is read without a check.
     */
    public void login(Activity activity, String... args) {
        Log.e("qq","authorize:"+args[0]);

        QQLoginActivity.Login(activity,args[0]);
    }

    public LoginCallback getCallback() {
        return callback;
    }
}
