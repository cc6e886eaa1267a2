/*
 * Static helpers for packed 1-bit rows and for truncating floating values toward zero.
 */
package com.ixleza.imaging.internals;

import com.ixleza.products.AtalaInternal;

/**
 * Bit helpers for rows of 1-bit pixels (the first pixel in the most significant bit), and
 * truncation toward zero.
 */
@AtalaInternal
public final class BitRows {
    private BitRows() {
    }

    public static void setBitInRow(byte[] row, int x, boolean value) {
        // Pixel x lives in byte x >> 3 under mask 0x80 >> (x & 7): pixel 10 is in byte 1 under
        // mask 0x20.
        if (value)
            row[x >> 3] |= (byte) (0x80 >> (x & 7));
        else
            row[x >> 3] &= (byte) ~(0x80 >> (x & 7));
    }

    public static boolean getBitInRow(byte[] row, int x) {
        return (row[x >> 3] & (0x80 >> (x & 7))) != 0;
    }

    public static float trunc(float value) {
        // Ceil for negatives and floor otherwise drops the fraction: -1.7 gives -1.0, and 1.7
        // gives 1.0.
        return (float) (value < 0 ? Math.ceil(value) : Math.floor(value));
    }

    public static double trunc(double value) {
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }
}
