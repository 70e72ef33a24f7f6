/*
 * Lets Lua show a snackbar with an action button, either through the remote host or as a local
 * SnackbarView, and registers the instance in the UI registry under viewName until it is
 * dismissed. Button clicks call clickCallback through BugoManager.callFunction with callbackTarget
 * and no arguments. Dismissal only unregisters the instance, because no dismiss callback is
 * accepted. close can reach the view only in the local case.
 */
package com.netease.bugo.sdk.ui.toast;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.BugoCallback2;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.BridgeListener;

import org.keplerproject.luajava.LuaObject;

public class LuaSnackbar implements BridgeListener {
    private LuaObject clickCallback;
    private Object callbackTarget;
    private String viewName;
    private SnackbarView snackbar;

    public LuaSnackbar(LuaObject clickCallback, Object target, String viewName, String content, String btnText, int duration, boolean isRemote) {
        this.viewName = viewName;
        this.clickCallback = clickCallback;
        this.callbackTarget = target;
        // Registered before either path starts, so the later removeView has an entry to drop.
        BugoManager.getInstance().getUI().addView(viewName, this);

        if (isRemote) {
            // The snackbar is shown by the remote side, which reports "click" and "dismiss" back
            BugoCallback2.BugoCallbackStub callback = new BugoCallback2.BugoCallbackStub() {
                @Override
                public void onMessage(String str) throws RemoteException {
                    // Logs every message from the host at error level, including messages that are
                    // then ignored.
                    Log.e("snackbar","onGetMessage " +str);
                    // A "click" with no clickCallback is ignored, as is any message other than
                    // "click" or "dismiss".
                    if ("click".equals(str) && clickCallback != null) {
                        BugoManager.getInstance().callFunction(clickCallback, callbackTarget, null);
                    } else if ("dismiss".equals(str)) {
                        BugoManager.getInstance().getUI().removeView(viewName, LuaSnackbar.this);
                    }
                }
            };
            try {
                // Hands the stub to the host, which posts "click" and "dismiss" back through it.
                // content, btnText and duration are forwarded unchanged.
                BugoManager.getInstance().getGameCallback().startUpload(callback, viewName, content, btnText, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // A tap on the button does not dismiss here, unlike MedalPopup. onDismiss therefore
            // comes from the timer or from close.
            snackbar = new SnackbarView(BugoSDK.getInstance().getCurrentActivity(), content, btnText, duration, new SnackbarView.SnackbarCallback() {
                @Override
                public void onDismiss(SnackbarView view) {
                    BugoManager.getInstance().getUI().removeView(viewName, LuaSnackbar.this);
                }

                @Override
                public void onClick() {
                    if (clickCallback != null) {
                        BugoManager.getInstance().callFunction(clickCallback, callbackTarget, null);
                    }
                }
            });
        }
    }

    @Override
    public void showLoading(String text) {

    }

    @Override
    public void sendEvent(String event, String data) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void close() {
        // Null when the snackbar is remote, so close then does nothing.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public int getStatus() {
        return 1;
    }
}
