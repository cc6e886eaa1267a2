/*
 * Holds the white and black points shared by the CIE-based colour spaces, and compares spaces by
 * family and by those points. Subclasses name their family and component count, and extend equals
 * and hashCode with their own entries.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.Arrays;

/**
 * Base of the CIE-based colour spaces: the white and black points of their dictionary.
 */
public abstract class BaseColorSpace extends DelayableObject {
    /**
     * These defaults stay in place when the dictionary lacks the entry.
     */
    private double[] whitePoint = {1, 1, 1};
    private double[] blackPoint = {0, 0, 0};

    /**
     * Reads the white and black points from the colour space's dictionary.
     */
    public void initializeFromPdfDictionary(DelayableObject dict) {
        // An entry that is missing or is not a PdfArray makes points return null, so the current
        // value is kept.
        double[] w = points(dict.getExtraEntries().get("WhitePoint"));
        double[] b = points(dict.getExtraEntries().get("BlackPoint"));
        if (w != null) {
            setWhitePoint(w);
        }
        if (b != null) {
            setBlackPoint(b);
        }
    }

    private static double[] points(Object value) {
        return value instanceof PdfArray ? (double[]) fromFilePdfObject(null, (PdfArray) value, double[].class, true, null) : null;
    }

    /**
     * The number of components of a colour.
     */
    protected abstract int getLLComponents();

    protected abstract ColorSpaceType getLLColorSpace();

    @PdfProperty
    public final double[] getWhitePoint() {
        return whitePoint;
    }

    public final void setWhitePoint(double[] value) {
        whitePoint = value;
    }

    @PdfProperty(flags = 4)
    public final double[] getBlackPoint() {
        return blackPoint;
    }

    public final void setBlackPoint(double[] value) {
        blackPoint = value;
    }

    @Override
    public boolean equals(Object obj) {
        // The arrays are compared by content, so two spaces built separately with the same family
        // and points are equal.
        return obj instanceof BaseColorSpace && getLLColorSpace() == ((BaseColorSpace) obj).getLLColorSpace()
                && Arrays.equals(whitePoint, ((BaseColorSpace) obj).whitePoint) && Arrays.equals(blackPoint, ((BaseColorSpace) obj).blackPoint);
    }

    @Override
    public int hashCode() {
        // Uses content hashes of the arrays, which keeps it consistent with equals.
        return getLLColorSpace().hashCode() * 31 + Arrays.hashCode(whitePoint) + Arrays.hashCode(blackPoint);
    }
}
