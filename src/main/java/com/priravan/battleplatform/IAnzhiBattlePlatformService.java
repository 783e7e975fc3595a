/*
 * Server side of the battle platform binder: a Stub only, with no Proxy or asInterface here.
 * onTransact reads the int, the two strings and a strong binder in that order, wraps the binder as
 * a callback the platform can answer through, and calls the abstract method.
 */
package com.priravan.battleplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface a game calls to send data to the battle platform.
 */
public interface IAnzhiBattlePlatformService extends IInterface {

    void sendDataToBattlePlatform(int what, String game, String msg, IAnzhiBattlePlatformCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements IAnzhiBattlePlatformService {
        static final String DESCRIPTOR = "com.priravan.battleplatform.IAnzhiBattlePlatformService";
        static final int TRANSACTION_sendDataToBattlePlatform = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendDataToBattlePlatform) {
                data.enforceInterface(DESCRIPTOR);
                int what = data.readInt();
                String game = data.readString();
                String msg = data.readString();
                IAnzhiBattlePlatformCallback callback =
                        IAnzhiBattlePlatformCallback.Stub.asInterface(data.readStrongBinder());
                sendDataToBattlePlatform(what, game, msg, callback);
                reply.writeNoException();
                return true;
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
