/*
 * Defines a Binder interface and both of its ends: Stub receives transactions and dispatches them
 * to the implementing object, and Proxy turns each method call into a transaction on a remote
 * IBinder. Each method has a fixed transaction code. The proxy writes the interface token and then
 * the arguments, and the stub checks the token and reads the arguments back in the same order
 * before calling the method. No method returns a value; the reply only carries the no-exception
 * marker that readException checks. asInterface hides which end the caller holds.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/* Binder通信：SDK 进程的接口 */
public interface IBugoSDK extends IInterface {

	/**
	 * The callback travels as a binder that the receiving side can call back through.
	 */
	public void registerCallback(BugoCallback2 callback) throws RemoteException;

	public void registerCallbackForId(int id, BugoCallback2 callback) throws RemoteException;

	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public void registerCallbackForKey(String key, BugoCallback2 callback) throws RemoteException;

	public void registerNamedCallback(String module, String method, BugoCallback2 callback) throws RemoteException;

	/**
	 * Passes two binders, main first and then point, which the receiver turns back into IMain and
	 * IPoint.
	 */
	public void attachMain(IMain main, IPoint point) throws RemoteException;

	public void setLogLevel(int level) throws RemoteException;

	public void setAppKey(String token) throws RemoteException;

	public void removeKey(String info) throws RemoteException;

	public void reportEvent(String eventType) throws RemoteException;

	/**
	 * Server-side base class: BugoService subclasses it, and the stub unpacks incoming transactions and calls its methods.
	 */
	public abstract static class Stub extends Binder implements IBugoSDK {
		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order, and both ends
		 * must agree on them; inserting a method in the middle shifts every later code.
		 */
		static final int TRANSACTION_registerCallback = Binder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_registerCallbackForId = Binder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_start = Binder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stop = Binder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_registerCallbackForKey = Binder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_registerNamedCallback = Binder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_attachMain = Binder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setLogLevel = Binder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_setAppKey = Binder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_removeKey = Binder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_reportEvent = Binder.FIRST_CALL_TRANSACTION + 10;

		/**
		 * The token every proxy writes and every case checks, built from the interface's class
		 * name.
		 */
		static final String DESCRIPTOR = IBugoSDK.class.getName();

		public Stub() {
			// Registers this object under the descriptor so that queryLocalInterface finds it for
			// callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
		 * a new Proxy, so in-process calls skip Parcels entirely.
		 */
		public static IBugoSDK asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IBugoSDK) {
				return (IBugoSDK) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Arguments are read in the order the proxy writes them, after the interface token.
			switch (code) {
			case TRANSACTION_registerCallback: {
				// enforceInterface throws SecurityException when the token at the front of the
				// Parcel is not this descriptor.
				data.enforceInterface(DESCRIPTOR);
				// A null callback sent by the proxy arrives here as a null binder.
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				registerCallback(callback);
				// Marks the reply as free of exceptions; the proxy's readException consumes this
				// marker.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallbackForId: {
				data.enforceInterface(DESCRIPTOR);
				// The id is read before the binder, because the proxy writes it first.
				int id = data.readInt();
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				registerCallbackForId(id, callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallbackForKey: {
				data.enforceInterface(DESCRIPTOR);
				// The key string is read before the callback binder, matching the proxy.
				String key = data.readString();
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				registerCallbackForKey(key, callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerNamedCallback: {
				data.enforceInterface(DESCRIPTOR);
				// Module is read first, then method, then the binder, in the proxy's order.
				String module = data.readString();
				String method = data.readString();
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				registerNamedCallback(module, method, callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_attachMain: {
				data.enforceInterface(DESCRIPTOR);
				IMain main = IMain.Stub.asInterface(data.readStrongBinder());
				// Two binders are read in the order main, then point.
				IPoint point = IPoint.PointStub.asInterface(data.readStrongBinder());
				attachMain(main, point);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setLogLevel: {
				data.enforceInterface(DESCRIPTOR);
				int level = data.readInt();
				setLogLevel(level);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAppKey: {
				data.enforceInterface(DESCRIPTOR);
				String token = data.readString();
				setAppKey(token);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeKey: {
				data.enforceInterface(DESCRIPTOR);
				String info = data.readString();
				removeKey(info);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reportEvent: {
				data.enforceInterface(DESCRIPTOR);
				String eventType = data.readString();
				reportEvent(eventType);
				reply.writeNoException();
				return true;
			}
			// Answers a query for the interface name with the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Any other code goes to Binder, which handles its own system codes and returns false
			// for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side proxy: packs the arguments into a Parcel for the remote binder.
		 */
		private static class Proxy implements IBugoSDK {
			/**
			 * The remote end that every call is sent to.
			 */
			private IBinder binder;

			Proxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void registerCallback(BugoCallback2 callback) throws RemoteException {
				// Both Parcels come from the pool and go back in finally, even when transact or
				// readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing here.
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					// Flags 0 make the call synchronous, so it blocks until the other side's
					// method has returned.
					binder.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception the other side wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallbackForId(int id, BugoCallback2 callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The id goes before the callback binder, the order the
					// TRANSACTION_registerCallbackForId case reads them.
					data.writeInt(id);
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					binder.transact(Stub.TRANSACTION_registerCallbackForId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// start sends only the interface token; there are no arguments.
					binder.transact(Stub.TRANSACTION_start, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// stop, like start, sends only the token.
					binder.transact(Stub.TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallbackForKey(String key, BugoCallback2 callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The key goes before the callback binder, as the receiving case reads it.
					data.writeString(key);
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					binder.transact(Stub.TRANSACTION_registerCallbackForKey, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerNamedCallback(String module, String method, BugoCallback2 callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Module and method go first and in this order, then the binder.
					data.writeString(module);
					data.writeString(method);
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					binder.transact(Stub.TRANSACTION_registerNamedCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void attachMain(IMain main, IPoint point) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Main's binder goes first and point's second; either may be null.
					data.writeStrongBinder((main != null) ? (main.asBinder()) : (null));
					data.writeStrongBinder((point != null) ? (point.asBinder()) : (null));
					binder.transact(Stub.TRANSACTION_attachMain, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLogLevel(int level) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The level is the only argument after the token.
					data.writeInt(level);
					binder.transact(Stub.TRANSACTION_setLogLevel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setAppKey(String token) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The token string is the only argument.
					data.writeString(token);
					binder.transact(Stub.TRANSACTION_setAppKey, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeKey(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The info string is the only argument.
					data.writeString(info);
					binder.transact(Stub.TRANSACTION_removeKey, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reportEvent(String eventType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The event type is the only argument.
					data.writeString(eventType);
					binder.transact(Stub.TRANSACTION_reportEvent, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
