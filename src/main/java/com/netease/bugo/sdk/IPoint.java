/*
 * Defines a cross-process Binder contract for requesting, querying and reporting points, checking
 * enabled and connected state, reading a status string and resetting. PointStub is the
 * service-side base: a subclass implements the methods, and onTransact unpacks each incoming
 * Parcel by transaction code and calls them. Clients get an IPoint through PointStub.asInterface,
 * which returns the local object in the same process or a PointProxy that packs the arguments into
 * a Parcel and transacts. Asynchronous results come back through IPointCallback binders passed
 * with the calls, so proxy and stub must write and read each argument in the same order under the
 * same code.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/* Binder通信：接口 */
public interface IPoint extends IInterface{  

	/**
	 * 获取当前连接状态
	 */
	public boolean isEnabled() throws RemoteException;
	
	/**
	 * 注册回调
	 */
	public void registerCallback(IPointCallback callback) throws RemoteException;
	
	/**
	 * 请求点
	 */
	public void requestPoint(int count, IPointCallback callback) throws RemoteException;
	
	/**
	 * 查询扩展信息
	 */
	public void queryPoint(String extraKey, IPointCallback callback) throws RemoteException;
	
	/**
	 * 获得连接状态
	 */
	public boolean isConnected() throws RemoteException;
	
	/**
	 * 上报数据
	 */
	public void sendPoint(String key, String values, IPointCallback callback) throws RemoteException;

	/**
	 * Returns a status string. Over Binder it travels as a Parcel string, so a null returned by
	 * the implementation reaches a remote caller as null.
	 */
	public String getStatus() throws RemoteException;
	
	/**
	 * 重置
	 */
	public void reset() throws RemoteException;
	
	
	/**
	 * Abstract service-side base. A subclass supplies the IPoint methods and is itself the Binder
	 * handed to clients, which is why asBinder returns this.
	 */
	public abstract static class PointStub extends Binder implements IPoint{  
        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION. PointProxy sends
         * the same constants that onTransact dispatches on, so renumbering one side misroutes
         * every call that uses that number.
         */
        static final int TRANSACTION_isEnabled = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestPoint = Binder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_queryPoint = Binder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isConnected = Binder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendPoint = Binder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStatus = Binder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reset = Binder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Interface token that each proxy call writes first and that enforceInterface checks. It
         * is the fully qualified interface name, so both processes need the interface under the
         * same package and name.
         */
        static final String DESCRIPTOR = IPoint.class.getName();		
        
        public PointStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // binder is used inside the same process, which is how asInterface skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /* 将Binder对象转换成Service远程对象(既调用Service在Service进程端的Binder对象的接口方法) */
        public static IPoint asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            // Same-process case: the stub attached in the constructor is found and returned
            // directly, so calls are plain Java calls with no Parcel marshalling.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof IPoint) {
                return (IPoint) iin;
            }
            // Cross-process case: the remote binder is wrapped so that each method call becomes a
            // transact.
            return new PointProxy(binder);
        }
		
		@Override
		public IBinder asBinder() {
			return this;  
		}
		
		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case first checks the interface token, then reads the arguments in the exact
            // order the matching PointProxy method wrote them. It calls the implementation and
            // writes writeNoException before any return value, so the proxy's readException finds
            // that header first.
            switch (code) {
            case TRANSACTION_isEnabled:
                data.enforceInterface(descriptor);
                boolean result1 = isEnabled();
                reply.writeNoException();
                // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                // nonzero int as true.
                reply.writeInt(result1 ? 1 : 0);
                return true;
            case TRANSACTION_registerCallback:
                data.enforceInterface(descriptor);
                // The callback arrives as a strong binder and is turned back into an
                // IPointCallback. A null binder gives a null callback, which is passed on to the
                // implementation as is.
                IPointCallback callback2 = IPointCallback.PointCallbackStub.asInterface(data.readStrongBinder());
                registerCallback(callback2);
                reply.writeNoException();
                return true;
            case TRANSACTION_requestPoint:
                data.enforceInterface(descriptor);
                int count3 = data.readInt();
                IPointCallback callback3 = IPointCallback.PointCallbackStub.asInterface(data.readStrongBinder());
                requestPoint(count3, callback3);
                reply.writeNoException();
                return true;
            case TRANSACTION_queryPoint:
                data.enforceInterface(descriptor);
                String extraKey4 = data.readString();
                IPointCallback callback4 = IPointCallback.PointCallbackStub.asInterface(data.readStrongBinder());
                queryPoint(extraKey4, callback4);
                reply.writeNoException();
                return true;
            case TRANSACTION_isConnected:
                data.enforceInterface(descriptor);
                boolean result5 = isConnected();
                reply.writeNoException();
                reply.writeInt(result5 ? 1 : 0);
                return true;
            case TRANSACTION_sendPoint:
                data.enforceInterface(descriptor);
                String key6 = data.readString();
                String values6 = data.readString();
                IPointCallback callback6 = IPointCallback.PointCallbackStub.asInterface(data.readStrongBinder());
                sendPoint(key6, values6, callback6);
                reply.writeNoException();
                return true;
            case TRANSACTION_getStatus:
                data.enforceInterface(descriptor);
                String msg7 = getStatus();
                reply.writeNoException();
                reply.writeString(msg7);
                return true;
            case TRANSACTION_reset:
            	data.enforceInterface(descriptor);
            	reset();
                reply.writeNoException();
                return true;
            // INTERFACE_TRANSACTION is the standard descriptor query; it is answered with the name
            // and no interface check.
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class PointProxy implements IPoint {  
            private IBinder binder;  
            
            PointProxy(IBinder binder){  
                this.binder = binder;  
            }  
            
            @Override
            public IBinder asBinder() {
            	return binder;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                // Pattern shared by every proxy method: obtain two Parcels, write the token and
                // then the arguments, and transact with flags 0 so the call blocks until the reply
                // arrives. readException then rethrows any failure reported by the service before
                // the result is read, and the finally block recycles both Parcels on success and
                // on exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(PointStub.TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    boolean enabled = (0 != reply.readInt());
                    return enabled;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

			@Override
			public void registerCallback(IPointCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
		            // A null callback is sent as a null binder, which the stub side turns back
		            // into null.
		            data.writeStrongBinder((callback != null)?(callback.asBinder()):(null));
		            binder.transact(PointStub.TRANSACTION_registerCallback, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public void requestPoint(int count, IPointCallback callback) throws RemoteException {  
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
                    // count is written before the callback, matching the readInt then
                    // readStrongBinder order in onTransact.
                    data.writeInt(count);
		            data.writeStrongBinder((callback != null)?(callback.asBinder()):(null));
		            binder.transact(PointStub.TRANSACTION_requestPoint, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public void queryPoint(String extraKey, IPointCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(extraKey);
		            data.writeStrongBinder((callback != null)?(callback.asBinder()):(null));
		            binder.transact(PointStub.TRANSACTION_queryPoint, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override
			public boolean isConnected() throws RemoteException {
				 Parcel data = Parcel.obtain();
	             Parcel reply = Parcel.obtain();
	             try {
						data.writeInterfaceToken(DESCRIPTOR);
	                   binder.transact(PointStub.TRANSACTION_isConnected, data, reply, 0);
	                   reply.readException();
	                   boolean connected = (0 != reply.readInt());
	                   return connected;
	               } finally {
	                   reply.recycle();
	                   data.recycle();
	               }
			}

			@Override
			public void sendPoint(String key, String values, IPointCallback callback) throws RemoteException {   
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
                    // The order is key, then values, then the callback binder. Both are strings,
                    // so swapping them here or in onTransact would silently exchange them without
                    // any error.
                    data.writeString(key);
                    data.writeString(values);
		            data.writeStrongBinder((callback != null)?(callback.asBinder()):(null));
		            binder.transact(PointStub.TRANSACTION_sendPoint, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}
			
			@Override  
			public String getStatus() throws RemoteException {  
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(PointStub.TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
			}

			@Override  
			public void reset() throws RemoteException {  
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
					data.writeInterfaceToken(DESCRIPTOR);
		            binder.transact(PointStub.TRANSACTION_reset, data, reply, 0);
		            reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }				
			}
        }
	}
}
