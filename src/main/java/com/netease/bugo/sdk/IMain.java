/*
 * Defines a second Binder interface with both of its ends: Stub dispatches incoming transactions
 * to the implementing object, and Proxy turns each method into a synchronous transaction on a
 * remote IBinder. Both ends depend on the same transaction codes, the same interface token and the
 * same argument order; if one side changes alone, the other rejects or misreads the calls.
 * Callbacks travel as binders the receiver can call back through, booleans travel as ints, and no
 * method returns a value.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/* Binder通信：游戏进程的接口 */
public interface IMain extends IInterface {

	public void setUserTag(int id, String message) throws RemoteException;

	public void setServerUrl(String json) throws RemoteException;

	public void startSession() throws RemoteException;

	/**
	 * enabled crosses the Binder as an int: 1 for true, 0 for false.
	 */
	public void setUploadEnabled(boolean enabled, int color) throws RemoteException;

	public void startUpload(BugoCallback2 callback, String title, String desc, String action, int duration) throws RemoteException;

	public void requestConfig(BugoCallback2 callback, String title, String desc, int duration) throws RemoteException;

	public void recordMetric(String desc, int iconRes, int duration) throws RemoteException;

	public void endSession() throws RemoteException;

	public void removeTag(String json) throws RemoteException;

	public void flush() throws RemoteException;

	/**
	 * Server-side base class: BugoSdkManager subclasses it in the game process, and the stub unpacks incoming transactions and calls its methods.
	 */
	public abstract static class Stub extends Binder implements IMain {
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order; reordering or
		 * inserting methods changes the codes that the other process expects.
		 */
		static final int TRANSACTION_setUserTag = Binder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_setServerUrl = Binder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startSession = Binder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setUploadEnabled = Binder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_startUpload = Binder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_requestConfig = Binder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_recordMetric = Binder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_endSession = Binder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_removeTag = Binder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_flush = Binder.FIRST_CALL_TRANSACTION + 9;

		/**
		 * Built from the interface's class name; each proxy call writes it, and each case checks
		 * it.
		 */
		static final String DESCRIPTOR = IMain.class.getName();

		public Stub() {
			// Lets queryLocalInterface find this object for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
		 * a new Proxy around it.
		 */
		public static IMain asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMain) {
				return (IMain) iin;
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
			case TRANSACTION_setUserTag: {
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface(DESCRIPTOR);
				// The id is read before the message, because the proxy writes it first.
				int id = data.readInt();
				String message = data.readString();
				setUserTag(id, message);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setServerUrl: {
				data.enforceInterface(DESCRIPTOR);
				String json = data.readString();
				setServerUrl(json);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startSession: {
				data.enforceInterface(DESCRIPTOR);
				startSession();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setUploadEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// Any non-zero int reads as true.
				boolean enabled = (0 != data.readInt());
				int color = data.readInt();
				setUploadEnabled(enabled, color);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startUpload: {
				data.enforceInterface(DESCRIPTOR);
				// The callback binder comes first, then title, desc and action, then duration,
				// exactly as the proxy writes them.
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				String title = data.readString();
				String desc = data.readString();
				String action = data.readString();
				int duration = data.readInt();
				startUpload(callback, title, desc, action, duration);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_requestConfig: {
				data.enforceInterface(DESCRIPTOR);
				// The binder comes first, then title and desc, then duration.
				BugoCallback2 callback = BugoCallback2.BugoCallbackStub.asInterface(data.readStrongBinder());
				String title = data.readString();
				String desc = data.readString();
				int duration = data.readInt();
				requestConfig(callback, title, desc, duration);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_recordMetric: {
				data.enforceInterface(DESCRIPTOR);
				// The desc string comes first, then iconRes and duration as two ints.
				String desc = data.readString();
				int iconRes = data.readInt();
				int duration = data.readInt();
				recordMetric(desc, iconRes, duration);
				reply.writeNoException();
				return true;
			}
			// endSession has no arguments; only the token is checked.
			case TRANSACTION_endSession: {
				data.enforceInterface(DESCRIPTOR);
				endSession();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeTag: {
				data.enforceInterface(DESCRIPTOR);
				String json = data.readString();
				removeTag(json);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_flush: {
				data.enforceInterface(DESCRIPTOR);
				flush();
				// Marks the reply as free of exceptions for the proxy's readException.
				reply.writeNoException();
				return true;
			}
			case INTERFACE_TRANSACTION:
				// Answers a query for the interface name with the descriptor.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Other codes go to Binder, which handles its system codes and returns false for
			// unknown ones.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side proxy: packs the arguments into a Parcel for the remote binder.
		 */
		private static class Proxy implements IMain {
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
			public void setUserTag(int id, String message) throws RemoteException {
				// Parcels are pooled and recycled in finally, even when the call throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The id goes before the message, matching the TRANSACTION_setUserTag case.
					data.writeInt(id);
					data.writeString(message);
					// Flags 0 mean the caller waits until the remote method returns.
					binder.transact(Stub.TRANSACTION_setUserTag, data, reply, 0);
					// Rethrows an exception that the remote side recorded in the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setServerUrl(String json) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The JSON string is the only argument.
					data.writeString(json);
					binder.transact(Stub.TRANSACTION_setServerUrl, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startSession() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// startSession sends only the token.
					binder.transact(Stub.TRANSACTION_startSession, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setUploadEnabled(boolean enabled, int color) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 or 0; the stub treats any non-zero value as true.
					data.writeInt(enabled ? 1 : 0);
					data.writeInt(color);
					binder.transact(Stub.TRANSACTION_setUploadEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startUpload(BugoCallback2 callback, String title, String desc, String action, int duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder; title, desc, action and duration
					// follow in this order.
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					data.writeString(title);
					data.writeString(desc);
					data.writeString(action);
					data.writeInt(duration);
					binder.transact(Stub.TRANSACTION_startUpload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void requestConfig(BugoCallback2 callback, String title, String desc, int duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The callback binder goes first, then title, desc and duration.
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : (null));
					data.writeString(title);
					data.writeString(desc);
					data.writeInt(duration);
					binder.transact(Stub.TRANSACTION_requestConfig, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void recordMetric(String desc, int iconRes, int duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// desc goes first, then iconRes, then duration.
					data.writeString(desc);
					data.writeInt(iconRes);
					data.writeInt(duration);
					binder.transact(Stub.TRANSACTION_recordMetric, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void endSession() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// endSession sends only the token.
					binder.transact(Stub.TRANSACTION_endSession, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeTag(String json) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					// The JSON string is the only argument.
					binder.transact(Stub.TRANSACTION_removeTag, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void flush() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// flush sends only the token.
					binder.transact(Stub.TRANSACTION_flush, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
