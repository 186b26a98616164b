/*
 * Formats a throwable as text through String.valueOf, which gives its toString, or "null" for a
 * null throwable.
 */
package com.ss.android.socialbase.downloader.utils;

public class DownloadUtils {

    /**
     * The throwable's class and message, for example "java.io.IOException: timeout".
     */
    public static String getThrowableMsg(Throwable throwable) {
        return String.valueOf(throwable);
    }

}
