package com.ss.android.socialbase.downloader.cache;

import android.content.ServiceConnection;

import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;

import app.common.core.download.impl.component.DownloadComponents;

/**
 * Binds the cache service with the application context. The wrapper must implement
 * ServiceConnection, or the cast throws ClassCastException.
 */
public class BindServiceTask implements Runnable {

    public final SqlDownloadCacheAidlWrapper processCallback;

    public BindServiceTask(SqlDownloadCacheAidlWrapper processCallback) {
        this.processCallback = processCallback;
    }

    @Override
    public void run() {
        SqlDownloadCacheService.bindService(DownloadComponents.getAppContext(), (ServiceConnection) this.processCallback);
    }

}
