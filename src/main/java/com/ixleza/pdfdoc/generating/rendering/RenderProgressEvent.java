/*
 * A progress notification that cannot change: a source object plus the page index, page count and
 * message given at construction.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventObject;

/** Progress of a document render: the page reached, the page count and a message. */
public class RenderProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int pageIndex;
    private final int pageCount;
    private final String message;

    /**
     * EventObject rejects a null source with IllegalArgumentException; the other values are stored
     * without checks.
     */
    public RenderProgressEvent(Object source, int pageIndex, int pageCount, String message) {
        super(source);
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.message = message;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getMessage() {
        return message;
    }
}
