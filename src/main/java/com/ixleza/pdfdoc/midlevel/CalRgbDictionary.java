/*
 * Holds the entries of a calibrated RGB colour space, adding gamma and matrix both to the
 * inherited points and to the equality test.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.Arrays;

/**
 * The dictionary of a calibrated RGB colour space: white and black points, gamma per component and the
 * matrix from the components to X, Y and Z.
 */
public class CalRgbDictionary extends BaseColorSpace {
    /**
     * One gamma per component, 1 each by default.
     */
    private double[] gamma = {1, 1, 1};
    /**
     * Nine entries, the identity matrix by default.
     */
    private double[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    @Override
    protected int getLLComponents() {
        return 3;
    }

    @Override
    protected ColorSpaceType getLLColorSpace() {
        return ColorSpaceType.CAL_RGB;
    }

    @PdfProperty(flags = 4)
    public double[] getGamma() {
        return gamma;
    }

    public void setGamma(double[] value) {
        gamma = value;
    }

    @PdfProperty(flags = 4)
    public double[] getMatrix() {
        return matrix;
    }

    public void setMatrix(double[] value) {
        matrix = value;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals runs first and requires the CAL_RGB family before the cast; gamma and
        // matrix are then compared by content.
        return super.equals(obj) && Arrays.equals(gamma, ((CalRgbDictionary) obj).gamma)
                && Arrays.equals(matrix, ((CalRgbDictionary) obj).matrix);
    }

    @Override
    public int hashCode() {
        // Folds the two extra arrays into the inherited hash, so equal objects keep equal hashes.
        return super.hashCode() * 31 + Arrays.hashCode(gamma) + Arrays.hashCode(matrix);
    }
}
