/*
 * Maps each colour space that the OCR PDF output accepts to the matching mid-level ColorSpaceType,
 * fixed per constant.
 */
package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * The colour spaces of encoded image data given to the OCR PDF output.
 */
public enum PdfColorSpace {
	DEVICE_GRAY(ColorSpaceType.DEVICE_GRAY), DEVICE_RGB(ColorSpaceType.DEVICE_RGB), DEVICE_CMYK(ColorSpaceType.DEVICE_CMYK);

	/**
	 * Set once by the constant's constructor.
	 */
	private final ColorSpaceType mlColorSpace;

	PdfColorSpace(ColorSpaceType mlColorSpace) {
		this.mlColorSpace = mlColorSpace;
	}

	public ColorSpaceType toMLColorSpace() {
		return mlColorSpace;
	}
}
