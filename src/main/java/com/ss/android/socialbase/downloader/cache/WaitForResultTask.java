package com.ss.android.socialbase.downloader.cache;

import android.util.SparseArray;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.common.core.download.impl.callback.MapCallback;
import app.common.core.download.impl.utils.SparseArrayUtils;

/**
 * Waits for the cache service to connect and collects the synced download maps into the two
 * SparseArrays given by the caller. A sync listener is installed first: when a result arrives it
 * copies the maps, signals the MapCallback and removes itself. The task then blocks for up to 5000
 * ms on the wrapper's connect latch. On timeout it cancels the pending sync future with
 * interruption and signals the callback itself, so the caller is not left waiting.
 */
public class WaitForResultTask implements Runnable {

    public final SparseArray mapInfo;
    public final SparseArray mapInfoXp;

    public final MapCallback callback;

    public final SqlDownloadCacheAidlWrapper wrapper;

    public WaitForResultTask(SqlDownloadCacheAidlWrapper wrapper, SparseArray mapInfo, SparseArray mapInfoXp, MapCallback mapCallback) {
        this.wrapper = wrapper;
        this.mapInfo = mapInfo;
        this.mapInfoXp = mapInfoXp;
        this.callback = mapCallback;
    }

    @Override
    public void run() {
        this.wrapper.setSyncListener(new MapCallback.Listener() {
            @Override
            public void onResult(Map map, Map mapXp) {
                SparseArrayUtils.putAll(mapInfo, map);
                SparseArrayUtils.putAll(mapInfoXp, mapXp);
                callback.onLoaded();
                wrapper.setSyncListener(null);
            }
        });
        // true when the connection latch was not released within the timeout
        boolean timedOut = false;
        try {
            // An exception while waiting leaves timedOut false, so the run is treated as
            // connected.
            timedOut = !SqlDownloadCacheAidlWrapper.getConnectLatch(wrapper).await(5000L, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (timedOut) {
            Future future = SqlDownloadCacheAidlWrapper.getSyncFuture(wrapper);
            if (future != null) {
                future.cancel(true);
            }
        }
        // finishSync runs on every path, after any timeout cancellation above.
        this.wrapper.finishSync();
        if (timedOut && this.callback != null) {
            this.callback.onLoaded();
        }
    }

}
