/*
 * Holds the MK entries of a widget as plain fields with annotated getters and setters.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The appearance characteristics (MK) of a widget: rotation, border and background colours, caption.
 */
public class AppearanceCharacteristics extends DelayableObject {
    /**
     * Rotation, zero by default.
     */
    private int r;
    /**
     * Border colour components, null until set; bg below holds the background colour the same way.
     */
    private double[] bc;
    private double[] bg;
    private String ca;

    @PdfProperty(flags = 4)
    public final int getR() {
        return r;
    }

    public final void setR(int value) {
        r = value;
    }

    @PdfProperty(flags = 4)
    public final double[] getBC() {
        return bc;
    }

    public final void setBC(double[] value) {
        bc = value;
    }

    @PdfProperty(flags = 4)
    public final double[] getBG() {
        return bg;
    }

    public final void setBG(double[] value) {
        bg = value;
    }

    @PdfProperty(flags = 4)
    public final String getCA() {
        return ca;
    }

    public final void setCA(String value) {
        ca = value;
    }
}
