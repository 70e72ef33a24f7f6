/*
 * Registers a named placeholder in the UI registry for a display drawn by the remote host, and
 * relays registry calls to the host's IMain callback. close unregisters the placeholder and calls
 * flush. An "updateDisplay" event passes its data to removeTag. A null callback is skipped, and
 * RemoteExceptions are printed, not rethrown.
 */
package com.netease.bugo.sdk.ui.toast;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.ui.BridgeListener;

public class RemoteDisplayView implements BridgeListener{
    private String viewName;

    public RemoteDisplayView(String viewName) {
        this.viewName = viewName;
        BugoManager.getInstance().getUI().addView(this.viewName, this);
    }

    @Override
    public void close() {
        // Unregisters before contacting the host, so the entry is gone even if flush throws.
        BugoManager.getInstance().getUI().removeView(viewName, this);
        try {
            IMain callback = BugoManager.getInstance().getGameCallback();
            if (callback != null) {
                callback.flush();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendEvent(String event, String data) {
        // Events with any other name are ignored.
        if ("updateDisplay".equals(event)) {
            updateContent(data);
        }
    }

    public void updateContent(String data) {
        try {
            IMain callback = BugoManager.getInstance().getGameCallback();
            if (callback != null) {
                callback.removeTag(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getStatus() {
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
