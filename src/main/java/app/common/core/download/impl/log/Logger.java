/*
 * Forwards error messages with their throwable to android.util.Log.e, the only level this class
 * offers.
 */
package app.common.core.download.impl.log;

import android.util.Log;

/**
 * The library's log, written through android.util.Log.
 */
public class Logger {

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

}
