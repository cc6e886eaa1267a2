/*
 * Subclass of PdfException, so handlers that catch PdfException also catch this.
 */
package org.jpedal.exception;

/**
 * decryption (security) failure
 */
public class PdfSecurityException extends PdfException {

    public PdfSecurityException(final String message) {
        super(message);
    }
}
