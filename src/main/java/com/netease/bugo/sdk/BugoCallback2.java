/*
 * Carries a single string message across process boundaries over Binder. BugoCallbackStub is the
 * receiving side: it decodes incoming transactions and calls onMessage. Its Proxy is the sending
 * side and packs each call into a Parcel for the remote Binder. asInterface chooses between them,
 * so callers get a BugoCallback2 whether the implementation lives in this process or another.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息回掉接口
 */
public interface BugoCallback2 extends IInterface {

    /**
     * 消息
     * @param message 消息
     * @throws RemoteException 异常
     */
    void onMessage(String message) throws RemoteException;

    abstract class BugoCallbackStub extends Binder implements BugoCallback2 {
        /**
         * Both sides must agree on this string. The proxy writes it as the interface token,
         * onTransact checks it, and queryLocalInterface uses it as the lookup key.
         */
        private static final String DESCRIPTOR = "com.netease.bugo.sdk.IAIDLBugoCallback";

        public BugoCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the attached stub itself,
         * so calls skip marshalling. Any other binder is wrapped in a Proxy.
         */
        public static BugoCallback2 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BugoCallback2))) {
                return ((BugoCallback2) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    // Rejects the call when the caller's interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    this.onMessage(name);
                    // Writes the status header that the proxy's readException expects to find
                    // before any result.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BugoCallback2 {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * 消息回调
             * @throws RemoteException 异常
             */
            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // Flags 0 make a blocking call, so readException runs after the remote
                    // onMessage returns. Both Parcels are recycled in finally, even when transact
                    // throws.
                    remote.transact(TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * This is the only user-defined code; every other code goes to Binder.onTransact.
         */
        static final int
                TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
