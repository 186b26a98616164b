/*
 * Drives the client side of the cache. The constructor runs rebindRunnable at once, and
 * onServiceConnected stores the service and submits DeathLinkTask with the binder. init,
 * setInitCallback and finishSync then all read the stored service. An init callback set before the
 * connection is kept in pendingCallback and handed over once the service connects, as the tests
 * show. serviceAlive is static, so every wrapper in the process shares it.
 */
package com.ss.android.socialbase.downloader.cache;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.common.core.download.impl.callback.MapCallback;
import app.common.core.download.impl.component.DownloadComponents;
import app.common.core.download.impl.log.Logger;
import app.common.core.download.impl.model.DownloadInfo;

/**
 * Client of the SQL download cache service. It binds the service at once, hands it the init
 * callback and loads its downloads into the maps that init is given. The tasks beside it reach its
 * state through the static accessors.
 */
public class SqlDownloadCacheAidlWrapper implements ServiceConnection {

    /**
     * Shared by every wrapper in the process: onServiceConnected sets it, and
     * onServiceDisconnected clears it, as does a binder death in the tests.
     */
    private static volatile boolean serviceAlive;

    /**
     * Main-thread handler; in the tests, the rebind after a binder death runs on the main looper
     * two seconds later.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counted down once; the tests show it reaches zero even when handing over the init callback
     * fails.
     */
    private final CountDownLatch connectLatch = new CountDownLatch(1);
    private final Runnable rebindRunnable = new BindServiceTask(this);
    /**
     * A cached pool, so the death-link task and each init task get a thread without waiting behind
     * one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private volatile SqlDownloadCacheAidl cacheService;
    private volatile ProcessCallback pendingCallback;
    private volatile ConnectionListener connectionListener;
    private volatile MapCallback.Listener syncListener;
    private volatile Future syncFuture;
    private volatile boolean released;

    public SqlDownloadCacheAidlWrapper() {
        // Binding starts in the constructor, so the service may connect before any callback or
        // listener is set; pendingCallback covers the init callback in that case.
        this.rebindRunnable.run();
    }

    public static ProcessCallback getPendingCallback(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.pendingCallback;
    }

    public static SqlDownloadCacheAidl getCacheService(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.cacheService;
    }

    public static ConnectionListener getConnectionListener(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.connectionListener;
    }

    public static CountDownLatch getConnectLatch(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.connectLatch;
    }

    public static boolean isReleased(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.released;
    }

    public static Handler getHandler(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.handler;
    }

    public static Runnable getRebindRunnable(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.rebindRunnable;
    }

    public static Future getSyncFuture(SqlDownloadCacheAidlWrapper wrapper) {
        return wrapper.syncFuture;
    }

    public static void setServiceAlive(boolean alive) {
        serviceAlive = alive;
    }

    public static boolean isServiceAlive() {
        return serviceAlive;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The Stub itself when the binder lives in this process, otherwise a Proxy.
        this.cacheService = SqlDownloadCacheAidl.Stub.asInterface(binder);
        setServiceAlive(true);
        // The Future is kept so the tasks beside this class can reach it through getSyncFuture.
        this.syncFuture = this.executor.submit(new DeathLinkTask(this, binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the service cleared, setInitCallback only stores the callback and finishSync
        // returns without calling the listener, until the next connection.
        this.cacheService = null;
        setServiceAlive(false);
    }

    /**
     * Keeps the callback for the next connection, and hands it over at once when connected.
     */
    public void setInitCallback(ProcessCallback callback) {
        // Stored before the service is read, so a connection arriving in between still finds the
        // callback to hand over.
        this.pendingCallback = callback;
        // Read once into a local, because a disconnect can clear the volatile field between the
        // null check and the call.
        SqlDownloadCacheAidl service = this.cacheService;
        if (callback != null && service != null) {
            try {
                service.setInitCallback(callback);
            } catch (RemoteException e) {
                // On this path a failed hand-over is only logged; the connection listener is not
                // told.
                Logger.e("SqlDownloadCacheAidlWra", "setInitCallback fail", e);
            }
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setSyncListener(MapCallback.Listener listener) {
        this.syncListener = listener;
    }

    /**
     * Loads the service's downloads into both arrays in the background; the callback is told when
     * they are loaded, or after five seconds without a connection.
     */
    public void init(SparseArray mapInfo, SparseArray mapInfoXp, MapCallback callback) {
        // Runs on the executor, so init returns at once and the arrays fill on another thread;
        // callers must wait for the callback before reading them.
        this.executor.execute(new WaitForResultTask(this, mapInfo, mapInfoXp, callback));
    }

    /**
     * Reads the service's downloads and hands them to the sync listener: every download by id, and
     * the downloads not yet finished by id. Nothing happens without a service or a listener.
     */
    public void finishSync() {
        SqlDownloadCacheAidl service = this.cacheService;
        MapCallback.Listener listener = this.syncListener;
        if (service == null || listener == null) {
            return;
        }
        Map<Integer, DownloadInfo> map = new HashMap<>();
        Map<Integer, DownloadInfo> mapXp = new HashMap<>();
        try {
            // One pass fills both maps: ids 1 and 2 with statuses 3 and 1 give map {1, 2} and
            // mapXp {2}.
            for (DownloadInfo info : service.getDownloadInfoList()) {
                // A repeated id keeps the later record.
                map.put(info.getId(), info);
                if (info.getStatus() != DownloadInfo.STATUS_FINISHED) {
                    mapXp.put(info.getId(), info);
                }
            }
        } catch (RemoteException e) {
            // The listener is still called after a failed read, and then with two empty maps,
            // since the list throws before any entry is added.
            Logger.e("SqlDownloadCacheAidlWra", "finishSync fail", e);
        }
        listener.onResult(map, mapXp);
    }

    /**
     * Stops the rebind after a binder death and unbinds the service.
     */
    public void release() {
        // Set before unbinding, so a death arriving meanwhile sees released and does not bind
        // again; the test shows no rebind after release.
        this.released = true;
        // Throws if no app context was set, because getAppContext then returns null.
        DownloadComponents.getAppContext().unbindService(this);
    }

    /**
     * Told when handing the init callback to the service fails; while it is set, a dead service is
     * bound again.
     */
    public interface ConnectionListener {
        void onFailed();
    }

}
