/*
 * An immutable rectangle stored as its lower left corner plus its size. Top and right are derived
 * on each call, and equality compares the four stored doubles exactly.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A rectangle in PDF user space, given by its lower left corner and its size.
 */
public class PdfBounds implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double left;
    private final double bottom;
    private final double width;
    private final double height;

    public PdfBounds(double left, double bottom, double width, double height) {
        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
    }

    /** Bounds at the origin with no size. */
    public static PdfBounds empty() {
        return new PdfBounds(0, 0, 0, 0);
    }

    public final double getLeft() {
        return left;
    }

    public final double getBottom() {
        return bottom;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PdfBounds))
            return false;
        PdfBounds b = (PdfBounds) o;
        // Compares with ==, so a NaN field never compares equal and 0.0 equals -0.0.
        return b.left == left && b.bottom == bottom && b.width == width && b.height == height;
    }

    @Override
    public int hashCode() {
        // Combines the four fields in order by the usual multiply-by-31 scheme.
        return ((Double.hashCode(left) * 31 + Double.hashCode(bottom)) * 31 + Double.hashCode(width)) * 31
                + Double.hashCode(height);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + bottom + ", " + width + ", " + height + "]";
    }

    public final double getTop() {
        return bottom + height;
    }

    /** Whether the bounds cover no area. */
    public boolean isEmpty() {
        // Negative sizes count as empty too, such as width -5, and so does a line with zero
        // height.
        return width <= 0 || height <= 0;
    }

    public final double getRight() {
        return left + width;
    }

    /** Whether the other bounds lie within these. */
    public boolean contains(PdfBounds other) {
        // Edges may touch, so bounds contain themselves. For example, [0, 0, 10, 10] contains [2,
        // 2, 8, 8], whose right edge 10 meets the outer one.
        return other.left >= left && other.bottom >= bottom && other.getRight() <= getRight() && other.getTop() <= getTop();
    }

    /** The lower left corner. */
    public PdfPoint lowerBound() {
        return new PdfPoint(left, bottom);
    }

    /** The upper right corner. */
    public PdfPoint upperBound() {
        return new PdfPoint(getRight(), getTop());
    }
}
