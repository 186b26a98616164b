/*
 * Copies a Map with Integer keys into an android SparseArray, entry by entry.
 */
package app.common.core.download.impl.utils;

import android.util.SparseArray;

import java.util.Map;

public class SparseArrayUtils {

    /**
     * Puts each entry of the map, keyed by its Integer key, into the SparseArray.
     */
    public static void putAll(SparseArray sparseArray, Map map) {
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // The cast and unboxing throw for a null or non-Integer key, and a key already in the
            // array is overwritten.
            sparseArray.put((Integer) e.getKey(), e.getValue());
        }
    }

}
