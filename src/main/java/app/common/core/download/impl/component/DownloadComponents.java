/*
 * Keeps one process-wide application context in a volatile static field. The host sets it, and the
 * library reads it, for example to unbind the cache service on release.
 */
package app.common.core.download.impl.component;

import android.content.Context;

/**
 * Holds the application context that the app hands to the library.
 */
public class DownloadComponents {

    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        // Only the application context is kept, so a shorter-lived context such as an activity is
        // not held; a null argument throws here, and getAppContext returns null until this runs.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
