/*
 * Feeds the encoder's loop: while hasMoreImages, acquireNext, then getPdfImage and
 * getCurrentImagePdfVersion describe that image until release hands it back.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;

/**
 * The images a PDF encoder writes, one after another, and the PDF version they need.
 */
abstract class PdfImageSource {
	public abstract boolean hasMoreImages();

	public abstract AtalaImage acquireNext();

	public abstract void release(AtalaImage image);

	public abstract PdfImage getPdfImage();

	public abstract int getCount();

	public abstract double getPdfVersion(PdfEncoder owner);

	public abstract double getCurrentImagePdfVersion(PdfEncoder owner);
}
