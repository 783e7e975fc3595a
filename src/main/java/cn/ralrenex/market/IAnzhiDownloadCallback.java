/*
 * Defines a Binder interface with one call, onState(state, packageName), and its two sides. The
 * receiving side subclasses Stub and implements onState; onTransact unpacks each incoming call and
 * hands it on. A caller turns a received IBinder into the interface with asInterface, which gives
 * back the Stub itself in the same process and otherwise a Proxy that packs the arguments into a
 * Parcel. Proxy and onTransact must write and read the same fields in the same order: the token,
 * then the int, then the string.
 */
package cn.ralrenex.market;

/**
 * Remote callback of IAnzhiDownloadService (AIDL form): told about each state change of a download
 * started for another app.
 */
public interface IAnzhiDownloadCallback extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements cn.ralrenex.market.IAnzhiDownloadCallback {
		private static final java.lang.String DESCRIPTOR = "cn.ralrenex.market.IAnzhiDownloadCallback";

		static final int TRANSACTION_onState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static cn.ralrenex.market.IAnzhiDownloadCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Finds the local object only when obj was attached in this process by the Stub
			// constructor, so local calls skip parceling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof cn.ralrenex.market.IAnzhiDownloadCallback))) {
				return ((cn.ralrenex.market.IAnzhiDownloadCallback) iin);
			}
			return new cn.ralrenex.market.IAnzhiDownloadCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onState: {
				// Rejects a parcel whose token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int state = data.readInt();
				java.lang.String packageName = data.readString();
				this.onState(state, packageName);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements cn.ralrenex.market.IAnzhiDownloadCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onState(int state, java.lang.String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(state);
					_data.writeString(packageName);
					// Flags 0 makes the call blocking until the remote onState returns;
					// readException then rethrows any exception the other side reported.
					mRemote.transact(Stub.TRANSACTION_onState, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels come from Parcel.obtain and are recycled even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onState(int state, java.lang.String packageName) throws android.os.RemoteException;
}
