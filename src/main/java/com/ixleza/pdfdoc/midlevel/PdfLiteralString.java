/*
 * An immutable PDF literal string, with its value held as Java text.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A PDF literal string; its characters are the string's bytes, escapes already resolved.
 */
public class PdfLiteralString extends PdfObject {
    private final String value;

    public PdfLiteralString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.STRING;
    }

    @Override
    public String toString() {
        // Wraps the value in parentheses as it is, for display.
        return "(" + value + ")";
    }
}
