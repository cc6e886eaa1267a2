/*
 * A link annotation with a highlight mode and optional quad points, each tagged with the PDF
 * version it needs.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A link annotation.
 */
public class PageMemo extends ActionTarget {
    /**
     * Fixes the annotation subtype as LINK at construction, so every instance writes as a link.
     */
    public PageMemo() {
        setAnnotSubType(AnnotationSubType.LINK);
    }

    private HighlightMode h = HighlightMode.I;
    private double[] quadPoints;

    @PdfProperty(flags = 4, version = 1.2)
    public final HighlightMode getH() {
        return h;
    }

    public final void setH(HighlightMode value) {
        h = value;
    }

    /**
     * Returns the same mode that h starts with, so the two should be changed together.
     */
    public static HighlightMode defaultH() {
        return HighlightMode.I;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double[] getQuadPoints() {
        return quadPoints;
    }

    public final void setQuadPoints(double[] value) {
        quadPoints = value;
    }
}
