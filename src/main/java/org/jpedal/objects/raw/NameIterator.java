/*
 * Walks a list of names in order and turns each one into a PdfObject constant. The list is kept as
 * passed in.
 */
package org.jpedal.objects.raw;

import java.util.List;

/**
 * array of names (a stream's filters) read in turn
 */
public class NameIterator {

    public final List<Object> names;

    private int next;

    public NameIterator(final List<Object> names) {
        this.names = names;
    }

    /** whether values are left */
    public boolean hasNext() {
        return next < names.size();
    }

    /** constant of the next value; stays on it if peek is set */
    public int nextConstant(final boolean peek) {
        // Call hasNext first, because reading past the end throws IndexOutOfBoundsException.
        // Peeking twice returns the same value.
        final int value = PdfObject.constantOf(names.get(next));
        if (!peek) {
            next++;
        }
        return value;
    }
}
