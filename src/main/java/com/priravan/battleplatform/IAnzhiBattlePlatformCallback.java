/*
 * Binder plumbing for the callback: Stub turns incoming transactions into calls of the two methods
 * in the callback's own process, and Proxy packs those calls into parcels for a remote binder.
 * Both sides must agree on the descriptor and the transaction codes, and write and read the
 * arguments in the same order. The service's Stub uses asInterface to wrap the callback binder it
 * receives.
 */
package com.priravan.battleplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a game hands to the battle platform service; the platform answers through it.
 */
public interface IAnzhiBattlePlatformCallback extends IInterface {

    void initAllPlayers(String players) throws RemoteException;

    void onGameCallback(int what, String game, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IAnzhiBattlePlatformCallback {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both ends must use the same string.
         */
        static final String DESCRIPTOR = "com.priravan.battleplatform.IAnzhiBattlePlatformCallback";
        /**
         * Codes go by position: initAllPlayers is FIRST_CALL_TRANSACTION and onGameCallback the
         * next one; swapping them would route each call to the other method.
         */
        static final int TRANSACTION_initAllPlayers = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onGameCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process yields the local object itself, so calls skip parceling;
         * any other binder is wrapped in a Proxy, and null stays null.
         */
        public static IAnzhiBattlePlatformCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAnzhiBattlePlatformCallback) {
                return (IAnzhiBattlePlatformCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_initAllPlayers:
                    data.enforceInterface(DESCRIPTOR);
                    initAllPlayers(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGameCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy writes: the int, then game, then msg.
                    onGameCallback(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAnzhiBattlePlatformCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void initAllPlayers(String players) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(players);
                    // Flags 0 make a blocking call; readException rethrows an exception the other
                    // side wrote into the reply.
                    remote.transact(TRANSACTION_initAllPlayers, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGameCallback(int what, String game, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeString(game);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onGameCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
