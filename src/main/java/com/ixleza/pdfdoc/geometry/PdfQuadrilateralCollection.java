/*
 * Converts between flat QuadPoints arrays and quadrilaterals, eight numbers per quadrilateral as
 * the x, y pairs of its four points.
 */
package com.ixleza.pdfdoc.geometry;

import java.util.ArrayList;

/**
 * Quadrilaterals, as a QuadPoints array holds them: eight numbers each.
 */
public class PdfQuadrilateralCollection extends ArrayList<PdfQuadrilateral> {
    private static final long serialVersionUID = 1L;

    /** Adds a quadrilateral for every eight numbers of the array (none for null). */
    public void populate(double[] quadPoints) {
        if (quadPoints == null)
            return;
        // Stops when fewer than eight numbers remain, so a trailing partial group is dropped; for
        // example, 18 numbers give two quadrilaterals.
        for (int i = 0; i + 8 <= quadPoints.length; i += 8) {
            add(new PdfQuadrilateral(new PdfPoint(quadPoints[i], quadPoints[i + 1]), new PdfPoint(quadPoints[i + 2], quadPoints[i + 3]),
                    new PdfPoint(quadPoints[i + 4], quadPoints[i + 5]), new PdfPoint(quadPoints[i + 6], quadPoints[i + 7])));
        }
    }

    /** The numbers of the quadrilaterals, or null for none. */
    public double[] toDoubleArray() {
        if (isEmpty())
            return null;
        double[] result = new double[size() * 8];
        for (int q = 0; q < size(); q++) {
            for (int p = 0; p < 4; p++) {
                // Point p of quadrilateral q lands at index q * 8 + p * 2; for example, point 2 of
                // quadrilateral 1 fills indices 12 and 13.
                result[q * 8 + p * 2] = get(q).getPoint(p).getX();
                result[q * 8 + p * 2 + 1] = get(q).getPoint(p).getY();
            }
        }
        return result;
    }
}
