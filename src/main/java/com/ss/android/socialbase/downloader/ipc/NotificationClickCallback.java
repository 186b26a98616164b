/*
 * Binder interface for asking another process to handle a click, a dismiss or an action on a
 * download notification, each answered with a boolean. A Proxy parcels the DownloadInfo and sends
 * it with transaction code 1, 2 or 3 respectively. Stub.onTransact in the receiving process
 * decodes the same layout, calls the matching method and writes its result back as an int.
 * asInterface picks either the local object or a Proxy, so the same calls work within a process or
 * across processes.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.core.download.impl.model.DownloadInfo;

public interface NotificationClickCallback extends IInterface {

    boolean handleClick(DownloadInfo downloadInfo) throws RemoteException;

    boolean handleDismiss(DownloadInfo downloadInfo) throws RemoteException;

    boolean handleAction(DownloadInfo downloadInfo) throws RemoteException;

    abstract class Stub extends Binder implements NotificationClickCallback {
        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
        }

        /**
         * A null binder gives null; a binder whose local interface is of this type is returned as
         * is; any other binder is wrapped in a new Proxy.
         */
        public static NotificationClickCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
            if (iin != null && (iin instanceof NotificationClickCallback)) {
                return (NotificationClickCallback) iin;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side for a remote binder. Each method obtains two Parcels and recycles both in
         * finally, even when transact or readException throws.
         */
        public static class Proxy implements NotificationClickCallback {
            public IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean handleClick(DownloadInfo downloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    // The leading int marks whether a DownloadInfo follows, so null can be sent: 1
                    // means a parceled DownloadInfo comes next, and 0 means none does.
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 is the click transaction; dismiss uses 2 and action uses 3, matching
                    // the branches in onTransact.
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                    // The receiver writes true as 1 and false as 0, so any nonzero value is read
                    // as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean handleDismiss(DownloadInfo downloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean handleAction(DownloadInfo downloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Each branch checks the interface token before reading anything. It then reads the
         * presence marker and builds the DownloadInfo with its CREATOR only when the marker is
         * nonzero; otherwise the handler gets null.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                boolean handleClick = handleClick(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                // writeNoException must come before the result so that the Proxy's readException
                // finds the status header before it reads the int.
                reply.writeNoException();
                reply.writeInt(handleClick ? 1 : 0);
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                boolean handleDismiss = handleDismiss(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(handleDismiss ? 1 : 0);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                boolean handleAction = handleAction(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(handleAction ? 1 : 0);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.ss.android.socialbase.downloader.depend.INotificationClickAidlCallback");
                return true;
            }
        }
    }

}
