/*
 * A list-backed PDF array built from any number of objects, with indexed get and set.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PDF array.
 */
public class PdfArray extends PdfObject {
    private final List<PdfObject> items;

    public PdfArray(PdfObject... items) {
        // Copies the arguments into its own list, so later calls to set leave the caller's array
        // unchanged.
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public PdfObject get(int index) {
        return items.get(index);
    }

    public void set(int index, PdfObject item) {
        items.set(index, item);
    }

    public int length() {
        return items.size();
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.ARRAY;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
