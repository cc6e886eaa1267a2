/*
 * Holds a line annotation's entries as plain properties with no checks between them, and the
 * constructor fixes the subtype to LINE. LE starts as an empty list, the leader-line numbers start
 * at 0 and Cap starts false. The array and object entries start null.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A line annotation: its two points, line endings, leader lines and caption.
 */
public class MLLineAnnotation extends AnnotationMemo {
    /**
     * The two points' coordinates, stored as given with no length check.
     */
    private double[] l;
    private List<LineEndingStyle> le = new ArrayList<>();
    private double ll;
    private double lle;
    private double llo;
    private boolean cap;
    private CapPosition cp;
    private double[] co;
    private DelayableObject measure;

    public MLLineAnnotation() {
        setAnnotSubType(AnnotationSubType.LINE);
    }

    @PdfProperty
    public final double[] getL() {
        return l;
    }

    public final void setL(double[] value) {
        l = value;
    }

    @PdfProperty(flags = 4, version = 1.4, elementClass = LineEndingStyle.class)
    public final List<LineEndingStyle> getLE() {
        return le;
    }

    public final void setLE(List<LineEndingStyle> value) {
        // Keeps the given list itself, so later changes to that list show up here.
        le = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double getLL() {
        return ll;
    }

    public final void setLL(double value) {
        ll = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double getLLE() {
        return lle;
    }

    public final void setLLE(double value) {
        lle = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final double getLLO() {
        return llo;
    }

    public final void setLLO(double value) {
        llo = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final boolean getCap() {
        return cap;
    }

    public final void setCap(boolean value) {
        cap = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final CapPosition getCP() {
        return cp;
    }

    public final void setCP(CapPosition value) {
        cp = value;
    }

    public static CapPosition defaultCP() {
        // cp starts null while this returns INLINE, so an unset CP reads as null through getCP.
        return CapPosition.INLINE;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final double[] getCO() {
        return co;
    }

    public final void setCO(double[] value) {
        co = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final DelayableObject getMeasure() {
        return measure;
    }

    public final void setMeasure(DelayableObject value) {
        // Typed as a general DelayableObject, so any dictionary kind can be kept.
        measure = value;
    }
}
