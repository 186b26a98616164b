/*
 * Runs the whole path once under Robolectric. It registers the real service's binder as the answer
 * to bindService and seeds four rows. It then builds a wrapper, sets an init callback and calls
 * init, idling the main looper until loading ends. The output lists four downloads and, since two
 * of them are finished, two unfinished ones.
 */
package com.ss.android.socialbase.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.cache.ProcessCallback;
import com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidlWrapper;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import app.common.core.download.impl.component.DownloadComponents;
import app.common.core.download.impl.model.DownloadInfo;

/**
 * The start, not a test: Robolectric is the Android host. It binds the cache service, seeds a few
 * downloads, then loads them as an app does and prints what it got.
 * Run it with: mvn -q test -Dtest=DownloadCacheExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheExample {

    @Test
    public void run() throws Exception {
        // The host's part: the service and the binder that binding it gives.
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's onCreate, which creates the database helper the binder
        // needs.
        SqlDownloadCacheService service = Robolectric.setupService(SqlDownloadCacheService.class);
        // Registers the binder that Robolectric hands to the connection when bindService is called
        // for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SqlDownloadCacheService.class),
                service.onBind(new Intent(app, SqlDownloadCacheService.class)));
        // Rows go straight into the same database file the service's helper opens, since both
        // helpers use the same name.
        SQLiteDatabase db = new SqlDownloadCacheService.DbHelper(app).getWritableDatabase();
        Object[][] rows = {
                {1, "https://example.com/app.apk", "app.apk", DownloadInfo.STATUS_FINISHED},
                {2, "https://example.com/video.mp4", "video.mp4", 1},
                {3, "https://example.com/book.pdf", "book.pdf", DownloadInfo.STATUS_FINISHED},
                {4, "https://example.com/song.mp3", "song.mp3", 2},
        };
        for (Object[] row : rows) {
            // Binding values through the array keeps their types: ints for id and status, strings
            // for url and name.
            db.execSQL("INSERT INTO " + SqlDownloadCacheService.DbHelper.TABLE + " (id, url, name, status) VALUES (?, ?, ?, ?)", row);
        }
        db.close();

        // What an app does.
        DownloadComponents.setAppContext(app);
        // The app context was set just above because release unbinds through it, and the
        // constructor starts binding at once, so the connection can arrive before the init
        // callback is set.
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        wrapper.setInitCallback(new ProcessCallback.Stub() {
            @Override
            public void onUpdate(int type, int value) {
                System.out.println("init callback: type=" + type + " value=" + value);
            }
        });
        SparseArray<DownloadInfo> mapInfo = new SparseArray<>();
        SparseArray<DownloadInfo> mapInfoXp = new SparseArray<>();
        CountDownLatch loaded = new CountDownLatch(1);
        // The method reference serves as MapCallback, whose one method onLoaded counts the latch
        // down.
        wrapper.init(mapInfo, mapInfoXp, loaded::countDown);
        // Robolectric delivers the connection on the main looper, so this thread idles it until
        // the callback fires; a plain await would instead wait out the five-second limit.
        while (loaded.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        print("all downloads", mapInfo);
        print("unfinished downloads", mapInfoXp);
        // Unbinds, so the service connection does not outlive the run.
        wrapper.release();
    }

    /**
     * SparseArray keeps its keys sorted, so the lines print in id order.
     */
    private static void print(String title, SparseArray<DownloadInfo> map) {
        System.out.println(title + ": " + map.size());
        for (int i = 0; i < map.size(); i++) {
            DownloadInfo info = map.valueAt(i);
            System.out.println("  " + info.getId() + " " + info.getName() + " status=" + info.getStatus() + " " + info.getUrl());
        }
    }

}
