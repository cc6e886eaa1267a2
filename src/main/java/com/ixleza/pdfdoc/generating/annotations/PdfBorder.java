/*
 * Mutable corner radii of a widget border; both start at 0, which gives square corners.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**
 * The corners of a widget's border: their horizontal and vertical radius, 0 for square corners.
 */
public class PdfBorder {
    /**
     * The horizontal and vertical radius are set separately, so they may differ.
     */
    private double horizontalRadius;
    private double verticalRadius;

    public double getHorizontalRadius() {
        return horizontalRadius;
    }

    public void setHorizontalRadius(double horizontalRadius) {
        this.horizontalRadius = horizontalRadius;
    }

    public double getVerticalRadius() {
        return verticalRadius;
    }

    public void setVerticalRadius(double verticalRadius) {
        this.verticalRadius = verticalRadius;
    }
}
