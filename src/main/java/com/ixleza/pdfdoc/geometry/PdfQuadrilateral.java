/*
 * Holds four points in a fixed order and finds the box around them together with one extra point.
 * Equality compares the points in order, so the same corners in another order make a different
 * quadrilateral.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * Four points enclosing a region, in the order of QuadPoints: upper left, upper right, lower left, lower right
 * for a quadrilateral made of bounds.
 */
public class PdfQuadrilateral implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PdfPoint[] points;

    public PdfQuadrilateral(PdfPoint p1, PdfPoint p2, PdfPoint p3, PdfPoint p4) {
        this.points = new PdfPoint[] {p1, p2, p3, p4};
    }

    public PdfQuadrilateral(PdfBounds bounds) {
        // Upper corners come first, left before right, matching the QuadPoints order in the class
        // comment.
        this(new PdfPoint(bounds.getLeft(), bounds.getTop()), new PdfPoint(bounds.getRight(), bounds.getTop()),
                new PdfPoint(bounds.getLeft(), bounds.getBottom()), new PdfPoint(bounds.getRight(), bounds.getBottom()));
    }

    public final PdfPoint getPoint(int index) {
        // index must be 0 to 3, or the array access throws.
        return points[index];
    }

    /** The lower left corner of what encloses both the point and this quadrilateral. */
    public PdfPoint lowerBound(PdfPoint point) {
        // Starts from the given point, so the result also covers it. For example, point (5, 5)
        // with the corners of [0, 10, 4, 4] gives (0, 5).
        double x = point.getX();
        double y = point.getY();
        for (PdfPoint p : points) {
            x = Math.min(x, p.getX());
            y = Math.min(y, p.getY());
        }
        return new PdfPoint(x, y);
    }

    /** The upper right corner of what encloses both the point and this quadrilateral. */
    public PdfPoint upperBound(PdfPoint point) {
        double x = point.getX();
        double y = point.getY();
        for (PdfPoint p : points) {
            x = Math.max(x, p.getX());
            y = Math.max(y, p.getY());
        }
        return new PdfPoint(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfQuadrilateral && java.util.Arrays.equals(points, ((PdfQuadrilateral) o).points);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(points);
    }
}
