package com.ss.android.socialbase.downloader.cache;

import android.os.IBinder;

import app.common.core.download.impl.log.Logger;

/**
 * Runs once the cache service connects. It hands over the pending init callback, releases waiters
 * on the connect latch and watches the binder for death.
 */
public class DeathLinkTask implements Runnable {

    public final SqlDownloadCacheAidlWrapper processCallback;

    public final IBinder binder;

    public DeathLinkTask(SqlDownloadCacheAidlWrapper processCallback, IBinder binder) {
        this.processCallback = processCallback;
        this.binder = binder;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                // The pending callback is forwarded only when both it and the service exist.
                // Otherwise nothing is sent.
                if (SqlDownloadCacheAidlWrapper.getPendingCallback(processCallback) != null && SqlDownloadCacheAidlWrapper.getCacheService(processCallback) != null) {
                    SqlDownloadCacheAidlWrapper.getCacheService(processCallback).setInitCallback(SqlDownloadCacheAidlWrapper.getPendingCallback(processCallback));
                }
            } catch (Throwable e) {
                Logger.e("SqlDownloadCacheAidlWra", "onServiceConnected fail", e);
                // A failed hand-over is reported through the connection listener, if one is set.
                if (SqlDownloadCacheAidlWrapper.getConnectionListener(processCallback) != null) {
                    SqlDownloadCacheAidlWrapper.getConnectionListener(processCallback).onFailed();
                }
            } finally {
                // The count-down sits in finally so that WaitForResultTask stops waiting even when
                // the hand-over fails.
                SqlDownloadCacheAidlWrapper.getConnectLatch(processCallback).countDown();
                try {
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            // On death the service is marked not alive. A rebind is posted after
                            // 2000 ms, but only while the wrapper is not released and a listener
                            // exists.
                            SqlDownloadCacheAidlWrapper.setServiceAlive(false);
                            // schedule a rebind unless the wrapper has been released
                            if (!SqlDownloadCacheAidlWrapper.isReleased(processCallback) && SqlDownloadCacheAidlWrapper.getConnectionListener(processCallback) != null) {
                                SqlDownloadCacheAidlWrapper.getHandler(processCallback).postDelayed(SqlDownloadCacheAidlWrapper.getRebindRunnable(processCallback), 2000L);
                            }
                        }
                    }, 0);
                } catch (Throwable ignored) {
                    // the binder may already be dead
                }
            }
        }
    }

}
