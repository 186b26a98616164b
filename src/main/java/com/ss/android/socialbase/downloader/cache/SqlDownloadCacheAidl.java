/*
 * Defines the binder contract of the download cache and both of its sides. Stub unmarshals calls
 * inside the service and dispatches them to the abstract methods, while Proxy marshals calls from
 * the client into Parcels. Both sides share the descriptor string and the transaction codes, so a
 * code or argument order changed on one side must change on the other. asInterface picks between
 * the local object and a Proxy, so callers use the same methods either way.
 */
package com.ss.android.socialbase.downloader.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import app.common.core.download.impl.model.DownloadInfo;

/**
 * Binder interface of the SQL download cache service. Code 1 hands over the init callback and
 * code 2 reads every stored download.
 */
public interface SqlDownloadCacheAidl extends IInterface {

    void setInitCallback(ProcessCallback callback) throws RemoteException;

    List<DownloadInfo> getDownloadInfoList() throws RemoteException;

    abstract class Stub extends Binder implements SqlDownloadCacheAidl {
        public Stub() {
            // attachInterface makes queryLocalInterface return this object for the descriptor,
            // which is how asInterface skips the Proxy within one process.
            attachInterface(this, "com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
        }

        /**
         * Returns null for a null binder, and the local object when it lives in this process.
         * Otherwise it returns a Proxy.
         */
        public static SqlDownloadCacheAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
            // The instanceof check keeps a different interface registered under the same
            // descriptor from being cast here.
            if (iin != null && (iin instanceof SqlDownloadCacheAidl)) {
                return (SqlDownloadCacheAidl) iin;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                // enforceInterface rejects data whose leading interface token does not match the
                // descriptor the Proxy writes first.
                data.enforceInterface("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
                // The strong binder is turned back into a callback before the implementation
                // receives it.
                setInitCallback(ProcessCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
                List<DownloadInfo> list = getDownloadInfoList();
                // The reply must begin with the no-exception header, because the Proxy calls
                // readException before it reads the typed list.
                reply.writeNoException();
                // writeTypedList writes the size and then each DownloadInfo through writeToParcel;
                // a null list is written as -1 and read back as null.
                reply.writeTypedList(list);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
                return true;
            }
        }

        private static final class Proxy implements SqlDownloadCacheAidl {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void setInitCallback(ProcessCallback callback) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so a failing transact or
                // readException still returns them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: it returns only after the service's
                    // setInitCallback has run, including any callback it invoked.
                    this.binder.transact(1, data, reply, 0);
                    // readException rethrows an exception the service reported, such as a
                    // RuntimeException from its implementation.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final List<DownloadInfo> getDownloadInfoList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl");
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // Builds a new list of new records through DownloadInfo.CREATOR, in the order
                    // the service wrote them.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
