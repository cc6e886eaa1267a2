package com.ixleza.imaging.codec.pdf;

/**
 * The compression of an image written into a PDF.
 */
public enum PdfCompressionType {
	/**
	 * The best compression for the image's pixel format.
	 */
	AUTO
}
