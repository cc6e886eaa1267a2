/*
 * Holds the two entries of a border effect dictionary as plain fields.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A border effect dictionary (BE): style S and intensity I.
 */
public class BorderEffect extends DelayableObject {
    private String s;
    /**
     * Intensity, zero by default.
     */
    private double i;

    @PdfProperty(flags = 12)
    public final String getS() {
        return s;
    }

    public final void setS(String value) {
        s = value;
    }

    @PdfProperty(flags = 4)
    public final double getI() {
        return i;
    }

    public final void setI(double value) {
        i = value;
    }
}
