package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.pdfdoc.midlevel.CompressionType;

import java.util.List;

/**
 * Writes images into a PDF document: the kind of document and which PDF version its images need.
 */
public class PdfEncoder {
	/**
	 * The standard the document keeps to: none (nothing chooses one).
	 */
	public PdfDocumentType getDocumentType() {
		return null;
	}

	/**
	 * Whether PDF 1.4 can hold the image: not JPEG 2000 (PDF 1.5), nor 16 bits per channel (PDF 1.5).
	 */
	public boolean isImagePdf14Compatible(AtalaImage image, CompressionType compression) {
		return compression != CompressionType.JPX && PixelFormatUtilities.bitsPerChannel(image.getPixelFormat()) <= 8;
	}

	public boolean areImagesPdf14Compatible(List<PdfImage> images) {
		for (PdfImage image : images) {
			if (!isImagePdf14Compatible(image.getImage(), image.getCompression())) {
				return false;
			}
		}
		return true;
	}
}
