/*
 * Pairs a line style with a current transformation matrix; the copy constructor duplicates both,
 * so a saved state does not change with the live one.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfTransform;

/** The part of a content stream's graphics state that the drawing surface keeps track of. */
public class PdfGraphicsState {
    private final PdfLineStyle lineStyle;
    private final PdfTransform ctm;

    public PdfGraphicsState() {
        this(PdfLineStyle.getDefault());
    }

    public PdfGraphicsState(PdfLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        // A new state starts from the identity matrix, whatever line style it is given.
        ctm = PdfTransform.identity();
    }

    public PdfGraphicsState(PdfGraphicsState state) {
        lineStyle = new PdfLineStyle(state.lineStyle);
        ctm = new PdfTransform(state.ctm.getMatrix());
    }

    public PdfLineStyle getLineStyle() {
        return lineStyle;
    }

    public PdfTransform getCTM() {
        return ctm;
    }
}
