/*
 * Runs once the cache service has connected. It passes the wrapper's pending init callback to the
 * service, releases the wrapper's connect latch so waiting threads can go on, and then registers a
 * death recipient on the service binder. If that binder dies later, the service is reported as not
 * alive. While the wrapper is not released and still has a connection listener, a rebind is posted
 * on the wrapper's handler after 2000 ms.
 */
package com.ss.android.socialbase.downloader.cache;

import android.os.IBinder;

import app.common.core.download.impl.log.Logger;

public class DeathLinkTask implements Runnable {

    public final SqlDownloadCacheAidlWrapper wrapper;

    public final IBinder binder;

    public DeathLinkTask(SqlDownloadCacheAidlWrapper wrapper, IBinder binder) {
        this.wrapper = wrapper;
        this.binder = binder;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                // Both the pending callback and the service must be present; if either is missing,
                // no callback is set, but the latch is still counted down below.
                if (SqlDownloadCacheAidlWrapper.getPendingCallback(wrapper) != null && SqlDownloadCacheAidlWrapper.getCacheService(wrapper) != null) {
                    SqlDownloadCacheAidlWrapper.getCacheService(wrapper).setInitCallback(SqlDownloadCacheAidlWrapper.getPendingCallback(wrapper));
                }
            } catch (Throwable e) {
                Logger.e("SqlDownloadCacheAidlWra", "onServiceConnected fail", e);
                if (SqlDownloadCacheAidlWrapper.getConnectionListener(wrapper) != null) {
                    SqlDownloadCacheAidlWrapper.getConnectionListener(wrapper).onFailed();
                }
            } finally {
                // This sits in finally so that a failed callback setup still wakes any thread
                // waiting on the latch, rather than leaving it blocked until its own timeout.
                SqlDownloadCacheAidlWrapper.getConnectLatch(wrapper).countDown();
                try {
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            SqlDownloadCacheAidlWrapper.setServiceAlive(false);
                            // schedule a rebind unless the wrapper has been released
                            if (!SqlDownloadCacheAidlWrapper.isReleased(wrapper) && SqlDownloadCacheAidlWrapper.getConnectionListener(wrapper) != null) {
                                SqlDownloadCacheAidlWrapper.getHandler(wrapper).postDelayed(SqlDownloadCacheAidlWrapper.getRebindRunnable(wrapper), 2000L);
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
