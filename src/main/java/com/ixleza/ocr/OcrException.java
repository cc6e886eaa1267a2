/*
 * An unchecked exception with a message, for failures the OCR code reports.
 */
package com.ixleza.ocr;

/**
 * Thrown when the OCR engine or its output cannot do what was asked.
 */
public class OcrException extends RuntimeException {
	/**
	 * A fixed serial version for serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	public OcrException(String message) {
		super(message);
	}
}
