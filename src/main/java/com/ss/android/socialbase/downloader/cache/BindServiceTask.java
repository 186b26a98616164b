package com.ss.android.socialbase.downloader.cache;

import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;

import app.common.core.download.impl.component.DownloadComponents;

/**
 * Binds the cache service with the application context, with the wrapper as its connection.
 */
public class BindServiceTask implements Runnable {

    public final SqlDownloadCacheAidlWrapper wrapper;

    public BindServiceTask(SqlDownloadCacheAidlWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        SqlDownloadCacheService.bindService(DownloadComponents.getAppContext(), this.wrapper);
    }

}
