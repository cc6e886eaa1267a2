/*
 * Holds the calibrated gray parameters of a colour space resource and exposes them unchanged.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/** A calibrated gray colour space: white and black points and gamma. */
public class PdfCalGrayColorSpaceResource extends PdfColorSpaceResource {
    private final double[] whitePoint;
    private final double[] blackPoint;
    private final double gamma;

    /**
     * The arrays are kept by reference, not copied, so a caller that later changes them changes
     * what the getters return.
     */
    public PdfCalGrayColorSpaceResource(double[] whitePoint, double[] blackPoint, double gamma) {
        this.whitePoint = whitePoint;
        this.blackPoint = blackPoint;
        this.gamma = gamma;
    }

    public double[] getWhitePoint() {
        return whitePoint;
    }

    public double[] getBlackPoint() {
        return blackPoint;
    }

    public double getGamma() {
        return gamma;
    }
}
