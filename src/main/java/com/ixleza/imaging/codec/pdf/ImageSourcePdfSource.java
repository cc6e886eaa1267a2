/*
 * Adapts a general image source to the PDF image-source interface. Each acquireNext pulls the next
 * image from the wrapped source and drops the cached PdfImage. getPdfImage then builds that
 * PdfImage lazily, with automatic compression, on its first call for the current image. release
 * hands the image back and clears both fields, so getPdfImage and getCurrentImagePdfVersion are
 * only usable between acquireNext and release.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
class ImageSourcePdfSource extends PdfImageSource {
	private ImageSource imageSource;
	private AtalaImage currentImage;
	private PdfImage pdfImage;
	/**
	 * Text of the exception thrown when a PdfImage is requested while no image is held.
	 */
	private static final String message;

	// Decodes the message string once at class load.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int limit = length;
		char[] buffer = chars;
		int state;
		if (length == 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				char[] work = buffer;
				int at = pos;
				while (true) {
					char ch = work[at];
					int key;
					switch (pos % 5) {
					case 0:
						key = 29;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 112;
						break;
					default:
						key = 107;
						break;
					}
					work[at] = (char) (ch ^ key);
					pos++;
					if (limit != 0) {
						break;
					}
					work = buffer;
					at = limit;
				}
				state = 1;
				continue;
			}
			if (limit <= pos) {
				message = new String(buffer).intern();
				break;
			}
			state = 0;
		}
	}

	public ImageSourcePdfSource(ImageSource imageSource_) {
		imageSource = imageSource_;
		currentImage = null;
	}

	@Override
	public boolean hasMoreImages() {
		return imageSource.hasMoreImages();
	}

	@Override
	public AtalaImage acquireNext() {
		currentImage = imageSource.acquireNext();
		// Dropping the cache here stops a PdfImage built for the previous image from being
		// returned for the new one.
		pdfImage = null;
		return currentImage;
	}

	@Override
	public void release(AtalaImage image) {
		imageSource.release(image);
		currentImage = null;
		pdfImage = null;
	}

	@Override
	public PdfImage getPdfImage() {
		// Before the first acquireNext, or after release, no image is held, so this fails instead
		// of building a PdfImage from null.
		if (currentImage == null) {
			throw new NullPointerException(message);
		}

		// Built once per acquired image; repeated calls return the same instance until the next
		// acquireNext or release.
		if (pdfImage == null) {
			pdfImage = new PdfImage(currentImage, PdfCompressionType.AUTO);
		}
		return pdfImage;
	}

	@Override
	public int getCount() {
		// Returns -1 when the wrapped source cannot report its total up front.
		if (imageSource.getTotalImagesKnown()) {
			return imageSource.getTotalImages();
		}
		return -1;
	}

	@Override
	public double getPdfVersion(PdfEncoder owner) {
		// The document-level version is fixed at 1.4 here; the per-image check below may still
		// raise a single image to 1.5.
		return 1.4;
	}

	@Override
	public double getCurrentImagePdfVersion(PdfEncoder owner) {
		// Reads the cached pdfImage directly, so getPdfImage must already have run for the current
		// image. The result is 1.5 whenever the encoder judges this image and its compression not
		// 1.4-compatible.
		return owner.isImagePdf14Compatible(currentImage, pdfImage.getCompression()) ? 1.4 : 1.5;
	}
}
