/*
 * Unchecked, so it can leave any method without a throws clause; it carries a message and no
 * cause.
 */
package com.ixleza.imaging;

/**
 * Thrown when an operation is not supported for the given input.
 */
public class NotSupportedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotSupportedException(String message) {
		super(message);
	}
}
