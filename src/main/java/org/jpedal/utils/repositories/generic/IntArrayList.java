/*
 * Appends int arrays to a backing array that doubles when full. getArray returns that backing
 * array itself, so callers trim first to get exactly the added entries.
 */
package org.jpedal.utils.repositories.generic;

/**
 * Growable list of int arrays (areas x, y, w, h); trim() cuts the store to the used size.
 */
public class IntArrayList {

    private int[][] items = new int[16][];

    private int count;

    public void addElement(final int[] value) {
        if (count == items.length) {
            // From 16 slots the sizes run 32, 64 and so on; slots past count stay null.
            final int[][] bigger = new int[count * 2][];
            System.arraycopy(items, 0, bigger, 0, count);
            items = bigger;
        }
        items[count++] = value;
    }

    public void trim() {
        if (count != items.length) {
            final int[][] trimmed = new int[count][];
            System.arraycopy(items, 0, trimmed, 0, count);
            items = trimmed;
        }
    }

    public int[][] getArray() {
        // Returns the live array, not a copy; before trim it can end in null slots past the last
        // added entry.
        return items;
    }
}
