/*
 * Extends IOException, so decode and encode failures pass through the same throws IOException
 * signatures as stream errors, with an optional cause.
 */
package com.ixleza.imaging.codec;

import java.io.IOException;

/**
 * Data that a codec cannot read or write.
 */
public class CodecException extends IOException {
	private static final long serialVersionUID = 1L;

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}
}
