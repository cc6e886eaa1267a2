/*
 * Holds a PDF affine matrix in a six-value array. The array is copied in at construction but
 * handed out live by getMatrix. concat changes the matrix in place, while getInverse and the
 * factories return new transforms.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * An affine transform in the PDF form [a b c d e f]: a point (x, y) goes to
 * (a*x + c*y + e, b*x + d*y + f).
 */
public class PdfTransform implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double[] matrix;

    public PdfTransform(double[] matrix) {
        this.matrix = matrix.clone();
    }

    public static PdfTransform identity() {
        return new PdfTransform(new double[] { 1, 0, 0, 1, 0, 0 });
    }

    public static PdfTransform translate(double x, double y) {
        return new PdfTransform(new double[] { 1, 0, 0, 1, x, y });
    }

    public static PdfTransform scale(double sx, double sy) {
        return new PdfTransform(new double[] { sx, 0, 0, sy, 0, 0 });
    }

    /** The six matrix values; changes to the array change the transform. */
    public final double[] getMatrix() {
        return matrix;
    }

    public boolean isIdentity() {
        return matrix[0] == 1 && matrix[1] == 0 && matrix[2] == 0 && matrix[3] == 1 && matrix[4] == 0
                && matrix[5] == 0;
    }

    public boolean isInvertable() {
        // Only the 2x2 part decides invertibility; the translation never matters.
        return matrix[0] * matrix[3] - matrix[1] * matrix[2] != 0;
    }

    public PdfTransform getInverse() {
        double[] m = matrix;
        double det = m[0] * m[3] - m[1] * m[2];
        // A zero determinant yields infinite or NaN entries, so isInvertable is the precondition.
        // For example, scale(2, 4) inverts to [0.5 0 0 0.25 0 0], and translate(3, 5) inverts to
        // translate(-3, -5).
        return new PdfTransform(new double[] { m[3] / det, -m[1] / det, -m[2] / det, m[0] / det,
                (m[2] * m[5] - m[3] * m[4]) / det, (m[1] * m[4] - m[0] * m[5]) / det });
    }

    public PdfPoint transform(PdfPoint p) {
        return new PdfPoint(matrix[0] * p.getX() + matrix[2] * p.getY() + matrix[4],
                matrix[1] * p.getX() + matrix[3] * p.getY() + matrix[5]);
    }

    /**
     * Concatenates the other transform in front of this one, as the PDF cm
     * operator does with the current transformation matrix: this becomes
     * other x this.
     */
    public void concat(PdfTransform other) {
        double[] a = other.matrix;
        // The old values are copied first because the matrix is overwritten entry by entry while
        // later entries still need them.
        double[] b = matrix.clone();
        matrix[0] = a[0] * b[0] + a[1] * b[2];
        matrix[1] = a[0] * b[1] + a[1] * b[3];
        matrix[2] = a[2] * b[0] + a[3] * b[2];
        matrix[3] = a[2] * b[1] + a[3] * b[3];
        // For example, this = translate(10, 0) and other = scale(2, 2) give [2 0 0 2 10 0]: a
        // point is scaled first, then moved, so (1, 0) goes to (12, 0).
        matrix[4] = a[4] * b[0] + a[5] * b[2] + b[4];
        matrix[5] = a[4] * b[1] + a[5] * b[3] + b[5];
    }
}
