/*
 * Adapts an in-process BugoCallback to the BugoCallback2 binder stub, so each message the service
 * sends through onMessage reaches onGetMessage unchanged.
 */
package com.netease.bugo.sdk.core;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoCallback2;
import com.netease.bugo.sdk.open.BugoCallback;

public class BugoCallbackStub extends BugoCallback2.BugoCallbackStub {
    private BugoCallback callback;

    public BugoCallbackStub(BugoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(String message) throws RemoteException {
        callback.onGetMessage(message);
    }
}
