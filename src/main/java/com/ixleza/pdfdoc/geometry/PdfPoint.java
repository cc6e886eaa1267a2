/*
 * An immutable point with exact equality and a shared origin instance for no point.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A point in PDF user space.
 */
public class PdfPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;

    public PdfPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PdfPoint(PdfPoint point) {
        this(point.x, point.y);
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    /**
     * This is the one instance empty returns, so empty() == empty() holds; new PdfPoint(0, 0)
     * equals it but is a different object.
     */
    private static final PdfPoint EMPTY = new PdfPoint(0, 0);

    /** The point that stands for no point: the origin, one instance. */
    public static PdfPoint empty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PdfPoint))
            return false;
        PdfPoint p = (PdfPoint) o;
        // With ==, a NaN coordinate makes a point unequal even to itself.
        return p.x == x && p.y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
