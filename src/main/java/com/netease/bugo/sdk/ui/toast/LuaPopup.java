/*
 * Bridges a Lua-driven popup to either the remote host or a local MedalPopup, and registers itself
 * in the UI registry under viewName before anything is shown. On both paths, clicks go to
 * clickCallback and dismissals go to dismissCallback. Each is invoked through
 * BugoManager.callFunction with callbackTarget as the target and no arguments. On dismissal the
 * instance unregisters itself, so the registry entry is dropped when the popup ends. In the remote
 * case medalPopup stays null, so close has nothing to act on and the host decides when the popup
 * ends.
 */
package com.netease.bugo.sdk.ui.toast;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoCallback2;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.BridgeListener;

import org.keplerproject.luajava.LuaObject;

public class LuaPopup implements BridgeListener {
    private LuaObject dismissCallback;
    private LuaObject clickCallback;
    private Object callbackTarget;
    private String viewName;
    private MedalPopup medalPopup;

    public LuaPopup(LuaObject dismissCallback, Object target, String viewName, String content, int duration, LuaObject clickCallback, boolean isRemote) {
        this.viewName = viewName;
        this.dismissCallback = dismissCallback;
        this.clickCallback = clickCallback;
        this.callbackTarget = target;
        // Registration happens first, so the removeView in either dismiss handler has an entry to
        // remove.
        BugoManager.getInstance().getUI().addView(viewName, this);

        if (isRemote) {
            // The popup is shown by the remote side, which reports "click" and "dismiss" back
            BugoCallback2.BugoCallbackStub callback = new BugoCallback2.BugoCallbackStub() {
                @Override
                public void onMessage(String str) throws RemoteException {
                    // A "click" with no clickCallback set is ignored. Any message other than
                    // "click" or "dismiss" is ignored too.
                    if ("click".equals(str) && clickCallback != null) {
                        BugoManager.getInstance().callFunction(clickCallback, callbackTarget, null);
                    } else if ("dismiss".equals(str)) {
                        if (dismissCallback != null) {
                            BugoManager.getInstance().callFunction(dismissCallback, callbackTarget, null);
                        }
                        // Unregisters even when dismissCallback is null, because the popup is gone
                        // either way.
                        BugoManager.getInstance().getUI().removeView(viewName, LuaPopup.this);

                    }
                }
            };
            try {
                // The host keeps the stub and uses it later to post the "click" and "dismiss"
                // messages handled above. content and duration are forwarded unchanged.
                BugoManager.getInstance().getGameCallback().requestConfig(callback, viewName, content, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {


            // MedalPopup dismisses itself after a click, so a local click fires onClick and then
            // onDismiss.
            medalPopup = new MedalPopup(BugoSDK.getInstance().getCurrentActivity(), content, duration, new MedalPopup.MedalCallback() {
                @Override
                public void onDismiss(MedalPopup view) {
                    if (dismissCallback != null) {
                        BugoManager.getInstance().callFunction(dismissCallback, callbackTarget, null);
                    }
                    BugoManager.getInstance().getUI().removeView(viewName, LuaPopup.this);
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
        // Null on the remote path, where there is no local view to dismiss.
        if (medalPopup != null) {
            this.medalPopup.dismiss();
        }

    }

    @Override
    public int getStatus() {
        // Constant status that does not track whether the popup is still on screen.
        return 1;
    }
}
