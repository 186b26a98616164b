/*
 * Binder interface for a notification event listener in another process. onEvent delivers an event
 * and returns nothing, requestEnable sends a flag and gets a boolean back, and getTag fetches a
 * string. The Proxy writes each call's arguments into a Parcel and sends it with code 1, 2 or 3.
 * Stub.onTransact reads the arguments in the same order, calls the matching method and writes any
 * result back after the no-exception header.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.core.download.impl.model.DownloadInfo;

public interface NotificationEventListener extends IInterface {

    void onEvent(int type, DownloadInfo downloadInfo, String event, String extra) throws RemoteException;

    boolean requestEnable(boolean enable) throws RemoteException;

    String getTag() throws RemoteException;

    /**
     * The Stub attaches itself under the descriptor so that queryLocalInterface finds it from
     * within the same process.
     */
    abstract class Stub extends Binder implements NotificationEventListener {
        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a new Proxy.
         */
        public static NotificationEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
            if (iin != null && (iin instanceof NotificationEventListener)) {
                return (NotificationEventListener) iin;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call blocks on a two-way transact and recycles both Parcels in finally.
         */
        public static class Proxy implements NotificationEventListener {
            public IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public void onEvent(int type, DownloadInfo downloadInfo, String event, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    // The layout for code 1 is: token, type, presence marker (1 with the parceled
                    // DownloadInfo after it, or 0 with nothing), event, extra.
                    data.writeInt(type);
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(event);
                    data.writeString(extra);
                    this.binder.transact(1, data, reply, 0);
                    // Only the exception status is read back, since onEvent returns nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean requestEnable(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    // The boolean travels as 1 or 0, and the reply int is read as true when it is
                    // nonzero.
                    data.writeInt(enable ? 1 : 0);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    // The tag comes back as the receiver wrote it; Parcel carries a null String as
                    // null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                // Java evaluates arguments from left to right, so the reads happen in the Proxy's
                // write order: type, marker, the DownloadInfo only when the marker is nonzero,
                // then event and extra. Reordering them would misread the Parcel.
                onEvent(data.readInt(), data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                // Any nonzero int arrives as true.
                boolean requestEnable = requestEnable(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(requestEnable ? 1 : 0);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                // The tag is written after the no-exception header, which is where the Proxy's
                // readString expects to find it.
                String tag = getTag();
                reply.writeNoException();
                reply.writeString(tag);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener");
                return true;
            }
        }
    }

}
