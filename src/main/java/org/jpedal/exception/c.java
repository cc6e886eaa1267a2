package org.jpedal.exception;

/**
 * decryption (security) failure
 */
public class c extends PdfException {

    public c(final String message) {
        super(message);
    }
}
