/*
 * A markup annotation whose subtype the caller chooses and whose area is given by a QuadPoints
 * array.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A text markup annotation (highlight, underline, squiggly, strike-out) over the quadrilaterals of QuadPoints.
 */
public class TextMarkupAnnot extends AnnotationMemo {
    /**
     * Stored as given, not copied; PDF expects eight numbers per quadrilateral.
     */
    private double[] quadPoints;

    private TextMarkupAnnot() {
    }

    public TextMarkupAnnot(AnnotationSubType subtype) {
        setAnnotSubType(subtype);
    }

    @PdfProperty
    public final double[] getQuadPoints() {
        return quadPoints;
    }

    public final void setQuadPoints(double[] value) {
        quadPoints = value;
    }
}
