/*
 * Pairs each image compression the OCR PDF output offers with the mid-level CompressionType of the
 * same name; toMLBitmapCompressionType returns that pair.
 */
package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.CompressionType;

/**
 * The compressions an image of the OCR PDF output can be written with.
 */
public enum PdfImageCompressionType {
	NONE(CompressionType.NONE), CCITT_GROUP_4(CompressionType.CCITT_GROUP_4), FLATE(CompressionType.FLATE),
	DCT(CompressionType.DCT), JBIG2(CompressionType.JBIG2), JPX(CompressionType.JPX);

	/**
	 * Set by the constructor; each constant maps to its own mid-level type and no two share one.
	 */
	private final CompressionType mlType;

	PdfImageCompressionType(CompressionType mlType) {
		this.mlType = mlType;
	}

	public CompressionType toMLBitmapCompressionType() {
		return mlType;
	}
}
