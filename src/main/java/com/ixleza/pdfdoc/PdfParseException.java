/*
 * Reports PDF syntax that cannot be parsed, as a PdfException with a message.
 */
package com.ixleza.pdfdoc;

/**
 * Thrown when PDF syntax cannot be parsed.
 */
public class PdfParseException extends PdfException {
    public PdfParseException(String message) {
        super(message);
    }
}
