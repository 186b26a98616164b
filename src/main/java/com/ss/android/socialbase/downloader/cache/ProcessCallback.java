/*
 * Binder interface that carries an update made of two ints, a type and a value, between processes.
 * Stub is the receiving side: asInterface returns the local object when the binder lives in this
 * process and otherwise wraps it in a Proxy. The Proxy's onUpdate writes the interface token and
 * both ints and makes a blocking transact with code 1, which Stub.onTransact decodes back into an
 * onUpdate call.
 */
package com.ss.android.socialbase.downloader.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessCallback extends IInterface {

    void onUpdate(int type, int value) throws RemoteException;

    abstract class Stub extends Binder implements ProcessCallback {
        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
        }

        public static ProcessCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Callers in the same process get the Stub object itself, so their calls skip
            // parceling; the instanceof check keeps a local interface of another type from being
            // returned.
            IInterface iin = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
            if (iin != null && (iin instanceof ProcessCallback)) {
                return (ProcessCallback) iin;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The reads must follow the Proxy's write order: token, then type, then value.
            if (code == 1) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                onUpdate(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                return true;
            }
        }

        private static final class Proxy implements ProcessCallback {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void onUpdate(int type, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.ProcessAidlCallback");
                    data.writeInt(type);
                    data.writeInt(value);
                    // Flags 0 make this a two-way call that blocks until the receiver replies, and
                    // readException rethrows any exception the receiver reported.
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    interface Callback {
        void onComplete();
    }

}
