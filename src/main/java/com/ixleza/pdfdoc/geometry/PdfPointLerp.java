/*
 * The immutable result of linear interpolation, made only through lerp.
 */
package com.ixleza.pdfdoc.geometry;

/**
 * The point a fraction t of the way from one point to another.
 */
public final class PdfPointLerp {
    private final double x;
    private final double y;

    private PdfPointLerp(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static PdfPointLerp lerp(double x1, double y1, double x2, double y2, double t) {
        // For example, from (0, 0) to (10, 20) with t 0.25 gives (2.5, 5); t outside 0 to 1
        // extrapolates past the ends.
        return new PdfPointLerp(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
