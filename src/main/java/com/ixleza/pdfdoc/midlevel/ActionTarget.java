/*
 * Holds the entries common to annotations and widgets, each as a field with an annotated getter
 * and a plain setter. Type is fixed to "Annot". The subtype is set either by a subclass or during
 * reading, through the override that catches the Subtype entry. Subclasses may override loadParent
 * to return a field.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.geom.Rectangle2D;

/**
 * Base of the annotations and widgets: what an action (a hide action, for one) can act on.
 */
public class ActionTarget extends DelayableObject {
    /**
     * Its setter is setAnnotSubType, not setSubtype.
     */
    private AnnotationSubType subtype;
    /**
     * Starts as an empty rectangle at the origin, so getRect gives null only if a caller sets
     * null.
     */
    private Rectangle2D.Float rect = new Rectangle2D.Float();
    private String contents;
    private String nm;
    /**
     * Flag bits; zero, with none set, by default.
     */
    private int f;
    private AnnotationAppearance ap;
    private String as;
    /**
     * Colour components, null until set.
     */
    private double[] c;
    private Action a;

    public ActionTarget() {
    }

    @PdfProperty(flags = 12)
    public final String getType() {
        // Always "Annot", matching defaultType.
        return "Annot";
    }

    public static String defaultType() {
        return "Annot";
    }

    @PdfProperty(flags = 8)
    public final AnnotationSubType getSubtype() {
        return subtype;
    }

    /**
     * The one place the subtype changes; subclasses and the reading override both go through it.
     */
    public final void setAnnotSubType(AnnotationSubType value) {
        subtype = value;
    }

    @PdfProperty
    public final Rectangle2D.Float getRect() {
        return rect;
    }

    public final void setRect(Rectangle2D.Float value) {
        rect = value;
    }

    @PdfProperty(flags = 4)
    public final String getContents() {
        return contents;
    }

    public final void setContents(String value) {
        contents = value;
    }

    @PdfProperty(flags = 4, version = 1.4)
    public final String getNM() {
        return nm;
    }

    public final void setNM(String value) {
        nm = value;
    }

    @PdfProperty(flags = 4, version = 1.1)
    public final int getF() {
        return f;
    }

    public final void setF(int value) {
        f = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final AnnotationAppearance getAP() {
        return ap;
    }

    public final void setAP(AnnotationAppearance value) {
        ap = value;
    }

    @PdfProperty(flags = 12, version = 1.2)
    public final String getAS() {
        return as;
    }

    public final void setAS(String value) {
        as = value;
    }

    @PdfProperty(flags = 4)
    public final double[] getC() {
        return c;
    }

    public final void setC(double[] value) {
        c = value;
    }

    @PdfProperty(flags = 4, version = 1.1)
    public final Action getA() {
        return a;
    }

    public final void setA(Action value) {
        a = value;
    }

    /**
     * The subtype read is kept (kinds such as Square and Circle, or the text markups, share a class).
     */
    @Override
    protected boolean initializePropertyFromRealizedObject(DocumentReader reader, String name,
            com.ixleza.internals.reflection.PropertyAccessor property, ObjectWriteOptions options, Object value) {
        // Returning true tells the caller the entry was handled. Any other name, or a Subtype
        // value of another type, goes on to the superclass.
        if (name.equals("Subtype") && value instanceof AnnotationSubType) {
            setAnnotSubType((AnnotationSubType) value);
            return true;
        }
        return super.initializePropertyFromRealizedObject(reader, name, property, options, value);
    }

    /**
     * The field this widget belongs to; none for an annotation.
     */
    public FieldParent loadParent() {
        // This base returns null. Subclasses can override it, since it is public and not final.
        return null;
    }

    /**
     * Makes the object ready to be written; nothing by default.
     */
    protected void implementMe() {
    }
}
