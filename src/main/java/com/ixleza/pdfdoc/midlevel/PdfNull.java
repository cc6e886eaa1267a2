/*
 * A stateless null object; ParserContext registers one instance under the name null.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The PDF null object.
 */
public class PdfNull extends PdfObject {
    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NULL;
    }
}
