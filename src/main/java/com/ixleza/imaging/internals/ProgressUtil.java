/*
 * Forwards progress counts to an optional handler, and treats a missing handler as one that never
 * asks the work to stop.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public final class ProgressUtil {
    private ProgressUtil() {
    }

    /**
     * Reports progress to the handler, if there is one.
     * @return true when the handler asks the work to stop
     */
    public static boolean makeProgress(ProgressEventHandler handler, Object sender, int current, int total) {
        return handler != null && handler.progressChanged(sender, current, total);
    }
}
