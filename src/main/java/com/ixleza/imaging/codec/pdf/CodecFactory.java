/*
 * Builds PDF stream encoders for one PdfImage, giving each the image's width, height, colour space
 * and JPEG quality.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.pdfdoc.midlevel.DefaultCodecFactory;
import com.ixleza.pdfdoc.midlevel.FilterName;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.StreamCodecFactory;

/**
 * The encoders of a PDF image's data, made as the mid-level image's are.
 */
class CodecFactory implements StreamCodecFactory {
	private final PdfImage image;

	CodecFactory(PdfImage image) {
		this.image = image;
	}

	@Override
	public MLPushWriteStream createEncoder(FilterName filter) {
		// Reads the JPEG quality at call time, so a quality set on the image before encoding, as
		// PdfEncoder does, takes effect.
		return DefaultCodecFactory.createEncoder(filter, PdfImage.widthOf(image), PdfImage.heightOf(image),
				PdfImage.colorSpaceOf(image), image.getJpegQuality());
	}
}
