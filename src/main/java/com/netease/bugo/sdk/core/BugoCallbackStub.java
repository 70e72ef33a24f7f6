package com.netease.bugo.sdk.core;

import android.os.RemoteException;

import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.open.BugoCallback;

/**
 * Forwards each incoming onMessage unchanged to the wrapped BugoCallback, which must be non-null.
 */
public class BugoCallbackStub extends IBugoCallback.Stub {
    private BugoCallback callback;

    public BugoCallbackStub(BugoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(String message) throws RemoteException {
        callback.onGetMessage(message);
    }
}
