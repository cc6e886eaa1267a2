/*
 * Carries the object read from the file, together with the source that raised it, to a
 * RepairListener.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.midlevel.PdfObject;

import java.util.EventObject;

/**
 * Tells a RepairListener of an object read from the file being repaired.
 */
public class RepairEvent extends EventObject {
    /**
     * DocumentParser passes the PdfIndirectObject of each stored definition here.
     */
    private final PdfObject fileObj;

    public RepairEvent(Object source, PdfObject fileObj) {
        super(source);
        this.fileObj = fileObj;
    }

    public PdfObject getFileObj() {
        return fileObj;
    }
}
