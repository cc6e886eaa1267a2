/*
 * Unchecked exception with a message only, so throwers need no throws clause.
 */
package com.ixleza.imaging;

public class IncompatiblePixelFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IncompatiblePixelFormatException(String message) {
		super(message);
	}
}
