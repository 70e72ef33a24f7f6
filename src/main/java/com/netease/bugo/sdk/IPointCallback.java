/*
 * Defines the one-method Binder callback through which results come back as an int code and two
 * strings. A caller subclasses PointCallbackStub and passes it in an IPoint call. The receiving
 * side converts the binder with asInterface, and calling onResult on the resulting
 * PointCallbackProxy transacts back to the stub, whose onTransact unpacks the three values and
 * calls the subclass's onResult.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPointCallback extends IInterface{  
	
	/**
	 * 上报结果
	 */
    public void onResult(int code, String uuid, String extra) throws RemoteException;
    
	
    public abstract static class PointCallbackStub extends Binder implements IPointCallback {
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION);
        
        /**
         * Private, but the nested proxy can still use it. The token equals the interface's full
         * class name.
         */
        private static final String DESCRIPTOR = IPointCallback.class.getName();
        
        public PointCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IPointCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Within one process the registered stub itself is returned, so onResult runs directly
            // on the calling thread instead of through a transaction.
            android.os.IInterface iin = (android.os.IInterface) binder.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof IPointCallback) {
                return (IPointCallback) iin;
            }
            return new PointCallbackProxy(binder);
        }
		
		@Override
		public IBinder asBinder() {
			return this;  
		}
		
		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {  
            String descriptor = DESCRIPTOR;
            switch (code) {
            case TRANSACTION_onResult:
                data.enforceInterface(descriptor);
                // The read order int, string, string matches what the proxy writes; the second
                // string is the one the proxy sends as uuid.
                int code1 = data.readInt();
                String result1 = data.readString();
                String extra1 = data.readString();
                onResult(code1, result1, extra1);
                reply.writeNoException();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
		}
        
        private static class PointCallbackProxy implements IPointCallback {  
            private IBinder binder;  
            
            PointCallbackProxy(IBinder binder){  
                this.binder = binder;  
            }  
            
            @Override
            public IBinder asBinder() {
            	return binder;
            }

            @Override
			public void onResult(int code, String uuid, String extra) throws RemoteException {  
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(uuid);
                    data.writeString(extra);
		            // Flags 0 make this a blocking call: the sender waits until the stub's
		            // onResult has returned, and readException rethrows anything the stub
		            // reported.
		            binder.transact(TRANSACTION_onResult, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}
        }
	}
}
