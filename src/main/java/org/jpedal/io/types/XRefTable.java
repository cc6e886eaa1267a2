/*
 * Maps object numbers to where each object lives and grows on demand. Tables are read newest first
 * and setEntry is called once per entry, so the first value stored for a number wins. getOffset
 * and isCompressed give -1 and false for numbers never set or out of range. getObjectLengths sorts
 * the known uncompressed offsets to work out how far each object runs.
 */
package org.jpedal.io.types;

import java.util.Arrays;

/**
 * cross-reference table: per object number its file offset, or for a compressed object
 * the number of the object stream holding it
 */
public class XRefTable {

    /**
     * -1 marks a number with no entry. A compressed object's slot holds its object stream number
     * instead of a file offset.
     */
    private long[] offsets;
    private boolean[] compressed;
    private boolean rebuilt;

    public XRefTable(final int size) {
        offsets = new long[size];
        compressed = new boolean[size];
        Arrays.fill(offsets, -1);
    }

    /** set an entry unless a newer one (read first) is already held */
    public void setEntry(final int objNum, final long offset, final boolean isCompressed) {
        // objNum must not be negative. Growth at least doubles: with 4 slots, objNum 10 gives
        // max(11, 8) = 11 slots, and the new slots are set to -1 so they count as empty.
        if (objNum >= offsets.length) {
            final int size = Math.max(objNum + 1, offsets.length * 2);
            final int old = offsets.length;
            offsets = Arrays.copyOf(offsets, size);
            compressed = Arrays.copyOf(compressed, size);
            Arrays.fill(offsets, old, size, -1);
        }
        // Only empty slots are written, so an older entry for the same number is ignored. Because
        // offsets start at -1 again after clear, the compressed flag is overwritten too.
        if (offsets[objNum] == -1) {
            offsets[objNum] = offset;
            compressed[objNum] = isCompressed;
        }
    }

    /** offset of the object, or number of its object stream if compressed */
    public int getOffset(final int objNum) {
        return objNum < 0 || objNum >= offsets.length ? -1 : (int) offsets[objNum];
    }

    public boolean isCompressed(final int objNum) {
        return objNum >= 0 && objNum < offsets.length && compressed[objNum];
    }

    /** whether the table was rebuilt, so object lengths are not known */
    public boolean isRebuilt() {
        return rebuilt;
    }

    public void clear() {
        Arrays.fill(offsets, -1);
    }

    /** length in bytes of each uncompressed object, up to the next object (or the end of file) */
    public int[] getObjectLengths(final int fileLength) {
        // Example with offsets 10, 50 and 30 and fileLength 100: starts becomes 10, 30, 50, 100.
        // For offset 10, searching for 11 gives insertion point 1, so the object ends at 30 and
        // its length is 20.
        final int[] lengths = new int[offsets.length];
        final long[] sorted = new long[offsets.length + 1];
        int count = 0;
        for (int n = 0; n < offsets.length; n++) {
            if (offsets[n] >= 0 && !compressed[n]) {
                sorted[count++] = offsets[n];
            }
        }
        // Adding fileLength as a start makes the last object run to the end of the file.
        sorted[count++] = fileLength;
        final long[] starts = Arrays.copyOf(sorted, count);
        Arrays.sort(starts);
        for (int n = 0; n < offsets.length; n++) {
            if (offsets[n] >= 0 && !compressed[n]) {
                final int next = Arrays.binarySearch(starts, offsets[n] + 1);
                // Clamping to the last start gives length 0 for an object at or past fileLength.
                // Objects that share an offset get the same length. Compressed and empty entries
                // stay 0.
                final long end = starts[next >= 0 ? next : Math.min(-next - 1, starts.length - 1)];
                lengths[n] = (int) (end - offsets[n]);
            }
        }
        return lengths;
    }
}
