/*
 * Renderer that adds nothing of its own; its constructor hands the page number, object store and
 * flag straight to BaseDisplay.
 */
package org.jpedal.render;

import org.jpedal.io.ObjectStore;

/**
 * Renderer for one page of a buffered display; keeps what it is given like BaseDisplay.
 */
public class BufferedRenderer extends BaseDisplay {

    public BufferedRenderer(final int pageNumber, final ObjectStore objectStore, final boolean flag) {
        super(pageNumber, objectStore, flag);
    }
}
