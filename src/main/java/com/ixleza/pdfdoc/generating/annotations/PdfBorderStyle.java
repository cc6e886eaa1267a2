/*
 * Mutable border style that starts as a solid border one point wide.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**
 * The style of a widget's border: its width in points and how it is drawn.
 */
public class PdfBorderStyle {
    private double width = 1;
    private PdfBorderKind kind = PdfBorderKind.SOLID;

    public double getWidth() {
        return width;
    }

    /**
     * The setters take any value, including a zero or negative width and a null kind.
     */
    public void setWidth(double width) {
        this.width = width;
    }

    public PdfBorderKind getKind() {
        return kind;
    }

    public void setKind(PdfBorderKind kind) {
        this.kind = kind;
    }
}
