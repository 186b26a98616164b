/*
 * Hosts the SQLite store of downloads and exposes it through an anonymous
 * SqlDownloadCacheAidl.Stub that onBind returns. The database helper is created in onCreate, and
 * both binder methods open the readable database through it, so every call relies on onCreate
 * having run first.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.cache.ProcessCallback;
import com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidl;

import java.util.ArrayList;
import java.util.List;

import app.common.core.download.impl.model.DownloadInfo;

/**
 * Service, in a process of its own, that keeps the downloads in SQLite and serves them through
 * SqlDownloadCacheAidl.
 */
public class SqlDownloadCacheService extends Service {

    /** The init callback's type: its value is the number of stored downloads. */
    public static final int TYPE_DATA_LOADED = 1;

    /**
     * Assigned in onCreate; a binder call before that would fail on the null helper.
     */
    private DbHelper dbHelper;

    private final SqlDownloadCacheAidl.Stub binder = new SqlDownloadCacheAidl.Stub() {
        @Override
        public void setInitCallback(ProcessCallback callback) throws RemoteException {
            // Calls the client's callback synchronously inside the transaction, passing the row
            // count, for example 3 for three stored rows. If the callback throws, setInitCallback
            // fails with it, and in the tests the wrapper then tells its connection listener.
            callback.onUpdate(TYPE_DATA_LOADED, (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), DbHelper.TABLE));
        }

        @Override
        public List<DownloadInfo> getDownloadInfoList() {
            List<DownloadInfo> list = new ArrayList<>();
            // The column order in the SELECT matches the indexes read below, and
            // try-with-resources closes the cursor even when reading fails.
            try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT id, url, name, status FROM " + DbHelper.TABLE, null)) {
                while (cursor.moveToNext()) {
                    // A NULL url or name comes back as null in the record.
                    list.add(new DownloadInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
                }
            }
            return list;
        }
    };

    public static void bindService(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service when it is not already running.
        context.bindService(new Intent(context, SqlDownloadCacheService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.dbHelper = new DbHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * The download database: one table whose columns are DownloadInfo's fields.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public static final String TABLE = "downloads";

        public DbHelper(Context context) {
            // Schema version 1; because onUpgrade does nothing, raising the version would leave
            // the old table unchanged.
            super(context, "downloader.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the primary key, so a second insert with the same id fails.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT, name TEXT, status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
