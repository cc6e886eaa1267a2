/*
 * Serves a fixed list of PdfImages one at a time through a cursor. acquireNext returns the image
 * at the cursor and advances it, and getPdfImage returns the element most recently acquired, so it
 * is valid only after at least one acquireNext. release does nothing, and the count is simply the
 * list size. The document version is 1.4 when every image is 1.4-compatible or the output type is
 * PDF/A-1b, and 1.5 otherwise.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

@AtalaInternal
class PdfImageListSource extends PdfImageSource {
	private List<PdfImage> images;
	/**
	 * Index of the next image to hand out; index - 1 is the current image.
	 */
	private int index;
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
						key = 120;
						break;
					case 1:
						key = 107;
						break;
					case 2:
						key = 56;
						break;
					case 3:
						key = 101;
						break;
					default:
						key = 69;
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

	public PdfImageListSource(List<PdfImage> images_) {
		images = images_;
		index = 0;
	}

	@Override
	public boolean hasMoreImages() {
		return index < images.size();
	}

	@Override
	public AtalaImage acquireNext() {
		// Post-increment: after the first call index is 1, so getPdfImage reads element 0.
		return images.get(index++).getImage();
	}

	@Override
	public void release(AtalaImage image) {
		// nothing to do here
	}

	@Override
	public PdfImage getPdfImage() {
		// Before any acquireNext, index is 0 and this throws; the upper bound also catches a list
		// that has shrunk below the cursor.
		if (index <= 0 || index > images.size()) {
			throw new IndexOutOfBoundsException(message);
		}
		return images.get(index - 1);
	}

	@Override
	public int getCount() {
		// Known up front, unlike a wrapped source that may not report its total.
		return images.size();
	}

	@Override
	public double getPdfVersion(PdfEncoder owner) {
		// images that all fit 1.4, or PDF/A-1b output, give 1.4; otherwise 1.5
		return owner.areImagesPdf14Compatible(images) || (owner.getDocumentType() == PdfDocumentType.PDF_A_1B) ? 1.4 : 1.5;
	}

	@Override
	public double getCurrentImagePdfVersion(PdfEncoder owner) {
		// Goes through getPdfImage, so it has the same precondition and throws before the first
		// acquireNext.
		PdfImage image = getPdfImage();
		return owner.isImagePdf14Compatible(image.getImage(), image.getCompression()) ? 1.4 : 1.5;
	}
}
