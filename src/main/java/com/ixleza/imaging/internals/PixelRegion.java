/*
 * Reads 1-bit pixels of an accessor's image through a region placed by an origin and a step,
 * returning 0 for anything outside the image. Rows are copied into a small cache with one slot per
 * row number modulo the cache size, so repeated reads of nearby rows do not copy again.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.AtalaInternal;

/**
 * A view of the pixels of an accessor from an origin, read through a cache of the last rows used.
 * Pixels outside the image read as 0.
 */
@AtalaInternal
public class PixelRegion {
    private final PixelAccessor pixels;
    private final int x;
    private final int y;
    private final int xStep;
    private final int yStep;
    private final byte[][] rows;
    private final int[] rowIndex;

    /**
     * @param x, y the origin in the accessor's image
     * @param xStep, yStep the accessor's pixels between two pixels of the region
     * @param cachedRows the number of rows kept
     */
    public PixelRegion(PixelAccessor pixels, int x, int y, int xStep, int yStep, int cachedRows) {
        this.pixels = pixels;
        this.x = x;
        this.y = y;
        this.xStep = xStep;
        this.yStep = yStep;
        this.rows = new byte[cachedRows][pixels.getRowStride()];
        this.rowIndex = new int[cachedRows];
        // -1 marks an empty slot, since no row has that index.
        java.util.Arrays.fill(rowIndex, -1);
    }

    public int getPixel1Bit(int px, int py) {
        int sx = x + px * xStep;
        int sy = y + py * yStep;
        if (sx < 0 || sy < 0 || sx >= pixels.getWidth() || sy >= pixels.getHeight())
            return 0;
        // The row number picks the slot: with 3 cached rows, rows 4 and 7 both use slot 1 and each
        // evicts the other. cachedRows must be at least 1.
        int slot = sy % rows.length;
        if (rowIndex[slot] != sy) {
            pixels.getReadOnlyScanline(sy, rows[slot]);
            rowIndex[slot] = sy;
        }
        return BitRows.getBitInRow(rows[slot], sx) ? 1 : 0;
    }
}
