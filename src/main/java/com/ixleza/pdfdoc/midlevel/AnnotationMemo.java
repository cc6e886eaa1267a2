/*
 * Adds the author and intent entries to the annotation base, plus static helpers that read and
 * write an annotation's appearance and action.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Base of the markup annotations (text, stamp, shapes): adds the author (T).
 */
public abstract class AnnotationMemo extends ActionTarget {
    private String t;

    @PdfProperty(flags = 4, version = 1.1)
    public final String getT() {
        return t;
    }

    public final void setT(String value) {
        t = value;
    }

    /**
     * Null when no appearance is set.
     */
    public static AnnotationAppearance readAP(AnnotationMemo annot) {
        return annot.getAP();
    }

    public static void writeAP(AnnotationMemo annot, AnnotationAppearance ap) {
        annot.setAP(ap);
    }

    /**
     * Null when no action is set.
     */
    public static Object readAction(AnnotationMemo annot) {
        return annot.getA();
    }

    public static void writeAction(AnnotationMemo annot, Object action) {
        // The cast makes any object that is not an Action fail with ClassCastException.
        annot.setA((Action) action);
    }

    private AnnotIntent it;

    @PdfProperty(flags = 4, version = 1.6)
    public final AnnotIntent getIT() {
        return it;
    }

    public final void setIT(AnnotIntent value) {
        it = value;
    }
}
