/*
 * Registers itself in the SDK UI registry under viewName when built, then relays registry calls to
 * the game callback from BugoManager. "updateDisplay" data goes to setServerUrl, and close
 * unregisters before calling startSession.
 */
package com.netease.bugo.sdk.ui.toast;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.ui.BridgeListener;

/**
 * Bridge view for the countdown the game process draws. It only keeps its registry name.
 */
public class StatusBridge implements BridgeListener {
    private String viewName;

    public StatusBridge(String viewName) {
        this.viewName = viewName;
        BugoManager.getInstance().getUI().addView(this.viewName, this);
    }

    /** 把倒计时内容交给游戏进程显示 */
    public void pushDisplay(String content) {
        // A missing game callback skips the call, and a RemoteException from the other process is
        // only logged.
        try {
            IMain callback = BugoManager.getInstance().getGameCallback();
            if (callback != null) {
                callback.setServerUrl(content);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        BugoManager.getInstance().getUI().removeView(viewName, this);
        try {
            IMain callback = BugoManager.getInstance().getGameCallback();
            if (callback != null) {
                callback.startSession();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendEvent(String event, String data) {
        // Any other event name is ignored.
        if ("updateDisplay".equals(event)) {
            pushDisplay(data);
        }
    }

    @Override
    public int getStatus() {
        // Always 1; goBack and the loading calls do nothing.
        return 1;
    }

    @Override
    public void goBack() {
    }

    @Override
    public void showLoading(String text) {
    }

    @Override
    public void closeLoading() {
    }
}
