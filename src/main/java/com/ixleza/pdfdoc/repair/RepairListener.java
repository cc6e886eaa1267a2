/*
 * DocumentParser calls its one method once for each object definition it stores.
 */
package com.ixleza.pdfdoc.repair;

import java.util.EventListener;

/**
 * Is told of each object read from a file being repaired.
 */
public interface RepairListener extends EventListener {
    void filePdfObjectEventOccurred(RepairEvent repairEvent);
}
