/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package org.jpedal.exception;

/**
 * A PDF could not be opened, read or decoded.
 */
public class PdfException extends Exception {

    public PdfException(final String message) {
        super(message);
    }
}
