/*
 * Logs exceptions that the PDF code recovers from as warnings on a java.util.logging logger named
 * after this class, so processing goes on.
 */
package com.ixleza.pdfdoc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports an exception that the PDF code catches and goes on past.
 */
public final class ErrorReporter {
	private static final Logger LOG = Logger.getLogger(ErrorReporter.class.getName());

	private ErrorReporter() {
	}

	public static void exception(Exception e) {
		// Uses the exception's own message, which may be null; the exception itself is still
		// attached to the log record.
		exception(e.getMessage(), e);
	}

	public static void exception(String message, Exception e) {
		LOG.log(Level.WARNING, message, e);
	}
}
