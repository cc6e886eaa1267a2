/*
 * Holds a free text annotation's entries as properties, and the constructor fixes the subtype. Q
 * starts as left justified, matching defaultQ, while DA, DS, BE and RD start null.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A free text annotation: its text's alignment, default appearance and style, border effect and inset.
 */
public class FreeTextAnnot extends AnnotationMemo {
    private TextJustification q = TextJustification.LEFT_JUSTIFIED;
    private String da;
    private String ds;
    private BorderEffect be;
    private double[] rd;

    public FreeTextAnnot() {
        // Every instance sets its own subtype, so callers need not.
        setAnnotSubType(AnnotationSubType.FREE_TEXT);
    }

    @PdfProperty(flags = 516, version = 1.4)
    public final TextJustification getQ() {
        return q;
    }

    public final void setQ(TextJustification value) {
        q = value;
    }

    public static TextJustification defaultQ() {
        return TextJustification.LEFT_JUSTIFIED;
    }

    @PdfProperty
    public final String getDA() {
        return da;
    }

    public final void setDA(String value) {
        da = value;
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final String getDS() {
        return ds;
    }

    public final void setDS(String value) {
        ds = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final BorderEffect getBE() {
        return be;
    }

    public final void setBE(BorderEffect value) {
        be = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double[] getRD() {
        return rd;
    }

    public final void setRD(double[] value) {
        // RD is stored as given, with no check of its length.
        rd = value;
    }
}
