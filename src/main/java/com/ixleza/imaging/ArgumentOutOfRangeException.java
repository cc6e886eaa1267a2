/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.ixleza.imaging;

public class ArgumentOutOfRangeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ArgumentOutOfRangeException(String message) {
		super(message);
	}
}
