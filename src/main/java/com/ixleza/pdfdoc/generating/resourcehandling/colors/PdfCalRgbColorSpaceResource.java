/*
 * Holds the calibrated RGB parameters of a colour space resource and exposes them unchanged.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/** A calibrated RGB colour space: white and black points, gamma per component and the component matrix. */
public class PdfCalRgbColorSpaceResource extends PdfColorSpaceResource {
    private final double[] whitePoint;
    private final double[] blackPoint;
    private final double[] gammaArray;
    private final double[] componentMatrix;

    /**
     * All four arrays are kept by reference, not copied, and their lengths are not checked, so any
     * later change by the caller is seen through the getters.
     */
    public PdfCalRgbColorSpaceResource(double[] whitePoint, double[] blackPoint, double[] gammaArray, double[] componentMatrix) {
        this.whitePoint = whitePoint;
        this.blackPoint = blackPoint;
        this.gammaArray = gammaArray;
        this.componentMatrix = componentMatrix;
    }

    public double[] getWhitePoint() {
        return whitePoint;
    }

    public double[] getBlackPoint() {
        return blackPoint;
    }

    public double[] getGammaArray() {
        return gammaArray;
    }

    public double[] getComponentMatrix() {
        return componentMatrix;
    }
}
