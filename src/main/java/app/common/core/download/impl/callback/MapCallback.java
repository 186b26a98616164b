/*
 * Declares the two callbacks of the loading path: a bare completion signal with no data, and a
 * listener that receives both download maps at once.
 */
package app.common.core.download.impl.callback;

import java.util.Map;

/**
 * Told once the download maps are loaded, or once loading gave up.
 */
public interface MapCallback {

    void onLoaded();

    /**
     * Receives every download by id, and the downloads not yet finished by id.
     */
    interface Listener {
        void onResult(Map map, Map mapXp);
    }

}
