/*
 * Holds a field's partial name T, the FieldParent above it and its kind FT, each as a plain
 * property with no checks.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A non-terminal form field: a name part and the parent above it.
 */
public class FieldDictionary extends FieldParent {
    private String t;
    private FieldParent parent;
    private FieldType ft;

    @PdfProperty(flags = 4)
    public final String getT() {
        return t;
    }

    public final void setT(String value) {
        t = value;
    }

    @PdfProperty(flags = 5)
    public final FieldParent getParent() {
        return parent;
    }

    public final void setParent(FieldParent value) {
        // The setter only assigns this link; it does not register this field with the parent.
        parent = value;
    }

    @PdfProperty(flags = 44)
    public final FieldType getFT() {
        return ft;
    }

    public final void setFT(FieldType value) {
        ft = value;
    }
}
