/*
 * Holds one immutable boolean and reports itself as the BOOLEAN object type.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A PDF boolean.
 */
public class PdfBoolean extends PdfObject {
    private final boolean value;

    public PdfBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.BOOLEAN;
    }
}
