/*
 * Device colour whose kind is told only by how many components it has.
 */
package com.ixleza.pdfdoc.generating.color;

import java.io.Serializable;

/**
 * A device colour: one component is gray, three are RGB, four are CMYK, each
 * from 0 to 1.
 */
public class PdfColor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double[] components;

    PdfColor(double... components) {
        this.components = components;
    }

    public double[] getComponents() {
        // A copy is returned so callers cannot change the colour, though the constructor keeps the
        // array it is given.
        return components.clone();
    }
}
