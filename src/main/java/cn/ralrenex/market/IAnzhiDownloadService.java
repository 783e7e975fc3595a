/*
 * Binder interface with a single call, download, which takes a package name and an optional
 * callback and returns an int. Stub unpacks incoming transactions and calls the implementing
 * service. Proxy packs the same call on the caller's side. Proxy must write the interface token,
 * the string and the binder in the order onTransact reads them. The reply carries the exception
 * status first, then the int result.
 */
package cn.ralrenex.market;

public interface IAnzhiDownloadService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements cn.ralrenex.market.IAnzhiDownloadService {
		private static final java.lang.String DESCRIPTOR = "cn.ralrenex.market.IAnzhiDownloadService";

		/**
		 * The only custom transaction code. Any other code goes to Binder.onTransact.
		 */
		static final int TRANSACTION_download = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface finds it for callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static cn.ralrenex.market.IAnzhiDownloadService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A caller in the same process gets the implementation itself and skips parceling. A
			// remote caller gets a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof cn.ralrenex.market.IAnzhiDownloadService))) {
				return ((cn.ralrenex.market.IAnzhiDownloadService) iin);
			}
			return new cn.ralrenex.market.IAnzhiDownloadService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the standard descriptor query with the interface name.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_download: {
				// A parcel written under a different interface token is rejected here before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String packageName;
				packageName = data.readString();
				cn.ralrenex.market.IAnzhiDownloadCallback listener;
				// A null binder sent by the caller comes back from asInterface as a null listener.
				listener = cn.ralrenex.market.IAnzhiDownloadCallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.download(packageName, listener);
				// Written before the result, because Proxy calls readException before readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements cn.ralrenex.market.IAnzhiDownloadService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int download(java.lang.String packageName, cn.ralrenex.market.IAnzhiDownloadCallback listener) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					// Flags 0 make this a synchronous call that blocks until the remote side
					// replies.
					mRemote.transact(Stub.TRANSACTION_download, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Both parcels are recycled in finally, so they are returned even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}

	public int download(java.lang.String packageName, cn.ralrenex.market.IAnzhiDownloadCallback listener) throws android.os.RemoteException;
}
