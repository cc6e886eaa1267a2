/*
 * An immutable PDF name whose equality and hash follow its text, so it works as a map key.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A PDF name (without its leading slash).
 */
public class PdfName extends PdfObject {
    private final String value;

    public PdfName(String value) {
        this.value = value;
    }

    public static PdfName fromString(String value) {
        return new PdfName(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NAME;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfName && ((PdfName) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Adds the slash back for display, so a name with the value Type prints as /Type.
        return "/" + value;
    }
}
