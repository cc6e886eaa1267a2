package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;

/**
 * A text markup annotation (highlight, underline, squiggly, strike-out) over the quadrilaterals of QuadPoints.
 */
public class TextMarkupAnnot extends AnnotationMemo {
    private double[] quadPoints;

    private TextMarkupAnnot() {
    }

    public TextMarkupAnnot(AnnotationSubType subtype) {
        setAnnotSubType(subtype);
    }

    /**
     * The kinds share this class, so the subtype read is kept (the other annotations set theirs when made).
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(DocumentReader reader, String name, PropertyAccessor property,
            ObjectWriteOptions options, Object value) {
        if (name.equals("Subtype")) {
            setAnnotSubType((AnnotationSubType) value);
            return true;
        }
        return super.initializePropertyFromRealizedObject(reader, name, property, options, value);
    }

    @PdfProperty
    public final double[] getQuadPoints() {
        return quadPoints;
    }

    public final void setQuadPoints(double[] value) {
        quadPoints = value;
    }
}
