/*
 * Exercises the wrapper against the real service under Robolectric. bindService is answered either
 * by the service's binder or by a Binder whose death the test triggers. idleUntil drives the main
 * looper, where the connection arrives, and fails after ten seconds. The cases cover loading into
 * both arrays, the five-second give-up, handing over the init callback, a failed hand-over and the
 * rebind after a death.
 */
package com.ss.android.socialbase.downloader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.common.core.download.impl.component.DownloadComponents;
import app.common.core.download.impl.model.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class SqlDownloadCacheAidlWrapperTest {

    private Application app;
    private ComponentName component;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        component = new ComponentName(app, SqlDownloadCacheService.class);
        // Set for every test, because the wrapper's release unbinds through the app context.
        DownloadComponents.setAppContext(app);
    }

    /** The host's part: binding the service gives the real service's binder. */
    private void hostService(String... rows) {
        // setupService runs onCreate, so the binder's helper exists before any call.
        SqlDownloadCacheService service = Robolectric.setupService(SqlDownloadCacheService.class);
        // try-with-resources closes this seeding database afterwards; the service opens its own
        // through its helper.
        try (SQLiteDatabase db = new SqlDownloadCacheService.DbHelper(app).getWritableDatabase()) {
            for (String row : rows) {
                // Each row is "id,url,name,status", so no field may contain a comma.
                String[] f = row.split(",");
                db.execSQL("INSERT INTO " + SqlDownloadCacheService.DbHelper.TABLE + " (id, url, name, status) VALUES (?, ?, ?, ?)",
                        new Object[]{Integer.valueOf(f[0]), f[1], f[2], Integer.valueOf(f[3])});
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent(app, SqlDownloadCacheService.class)));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit, so the final assert reports a timeout instead of the loop running on
        // forever.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs queued main-thread work such as delivering the service connection, and
            // the sleep gives the executor threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ProcessCallback.Stub recorder(List<Integer> updates) {
        return new ProcessCallback.Stub() {
            @Override
            public void onUpdate(int type, int value) {
                // Type then value, so one update adds two entries; that is why the tests wait for
                // a size of 2.
                updates.add(type);
                updates.add(value);
            }
        };
    }

    @Test
    public void initLoadsAllDownloadsAndUnfinishedOnes() throws Exception {
        // Row 1 is finished and row 2 has status 1, so both land in map and only row 2 in mapXp.
        hostService("1,http://a/1,one," + DownloadInfo.STATUS_FINISHED, "2,http://a/2,two,1");
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        SparseArray<DownloadInfo> map = new SparseArray<>();
        SparseArray<DownloadInfo> mapXp = new SparseArray<>();
        CountDownLatch loaded = new CountDownLatch(1);
        wrapper.init(map, mapXp, loaded::countDown);
        idleUntil(() -> loaded.getCount() == 0);

        assertEquals(2, map.size());
        assertEquals("http://a/1", map.get(1).getUrl());
        assertEquals("two", map.get(2).getName());
        assertEquals(1, mapXp.size());
        assertEquals(1, mapXp.get(2).getStatus());
    }

    @Test
    public void initWithoutConnectionGivesUpAfterFiveSeconds() throws Exception {
        hostService("1,http://a/1,one,1");
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        SparseArray<DownloadInfo> map = new SparseArray<>();
        SparseArray<DownloadInfo> mapXp = new SparseArray<>();
        CountDownLatch loaded = new CountDownLatch(1);
        long start = System.currentTimeMillis();
        wrapper.init(map, mapXp, loaded::countDown);
        // the main looper is not idled, so the connection never comes
        assertTrue(loaded.await(8, TimeUnit.SECONDS));
        // At least five seconds passed, the wait the init task allows for a connection.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // With no connection, both arrays are still empty when the callback is told.
        assertEquals(0, map.size());
        assertEquals(0, mapXp.size());
    }

    @Test
    public void initCallbackIsHandedOverOnConnectAndAtOnceWhenConnected() throws Exception {
        hostService("1,http://a/1,one,1", "2,http://a/2,two,1", "3,http://a/3,three,3");
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        List<Integer> updates = new CopyOnWriteArrayList<>();
        // Set before the connection is delivered, so it is handed over only once the looper idles.
        wrapper.setInitCallback(recorder(updates));
        idleUntil(() -> updates.size() == 2);
        // Three rows give value 3, with type TYPE_DATA_LOADED.
        assertEquals(List.of(SqlDownloadCacheService.TYPE_DATA_LOADED, 3), updates);

        List<Integer> later = new CopyOnWriteArrayList<>();
        // Already connected, so the hand-over runs synchronously inside setInitCallback and no
        // idling is needed before the assert.
        wrapper.setInitCallback(recorder(later));
        assertEquals(List.of(SqlDownloadCacheService.TYPE_DATA_LOADED, 3), later);
    }

    @Test
    public void failedHandOverReportsAndStillReleasesLatch() throws Exception {
        // No rows are needed, since the callback fails before the count matters.
        hostService();
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        AtomicInteger failures = new AtomicInteger();
        wrapper.setConnectionListener(failures::incrementAndGet);
        wrapper.setInitCallback(new ProcessCallback.Stub() {
            @Override
            public void onUpdate(int type, int value) {
                // Throwing here makes the service's setInitCallback fail, which the wrapper
                // reports to the connection listener.
                throw new IllegalStateException("refused");
            }
        });
        idleUntil(() -> failures.get() == 1);
        // The latch is zero even after the failure, so code waiting on it is not left blocked.
        assertEquals(0, SqlDownloadCacheAidlWrapper.getConnectLatch(wrapper).getCount());
    }

    /** A service binder whose death the test can cause; each connection links to it again. */
    private static class DyingBinder extends Binder {
        /**
         * Each connection adds one recipient, so the list's size counts connections.
         */
        final List<IBinder.DeathRecipient> recipients = new CopyOnWriteArrayList<>();

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            recipients.add(recipient);
        }
    }

    @Test
    public void deadServiceIsBoundAgainAfterTwoSecondsUnlessReleased() throws Exception {
        DyingBinder binder = new DyingBinder();
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        // A listener is set because the rebind after a death happens only while one is set.
        wrapper.setConnectionListener(() -> { });
        // Waits for the first connection to link to the binder's death.
        idleUntil(() -> binder.recipients.size() == 1);

        // Simulates the service dying; serviceAlive is cleared at once, as the next assert checks.
        binder.recipients.get(0).binderDied();
        assertFalse(SqlDownloadCacheAidlWrapper.isServiceAlive());
        // At 1999 milliseconds no rebind has happened yet, and the next millisecond reaches the
        // two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, binder.recipients.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The rebind connects again, which adds the second recipient and sets serviceAlive.
        idleUntil(() -> binder.recipients.size() == 2);
        assertTrue(SqlDownloadCacheAidlWrapper.isServiceAlive());

        // After release, a death leaves serviceAlive false even three seconds later, so no rebind
        // took place.
        wrapper.release();
        binder.recipients.get(1).binderDied();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(SqlDownloadCacheAidlWrapper.isServiceAlive());
    }

}
