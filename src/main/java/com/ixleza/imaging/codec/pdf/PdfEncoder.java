/*
 * Turns images into a PDF, one page per image, sized by each image's resolution. The public save
 * overloads wrap a single image, a list of PdfImage or an ImageSource in a PdfImageSource, and all
 * of them end in the private save. The encoder's compression gives a single image its compression
 * type and every image its JPEG quality, and documentType decides whether a raised version may be
 * written into the header.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.imaging.internals.ProgressUtil;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.PageTree;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.ResourceType;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images as the pages of a PDF document, each page the size of its image at the image's resolution.
 * The file's PDF version is the one its images need.
 */
public class PdfEncoder extends ImageEncoder {
	private static final PixelFormat[] SUPPORTED = {PixelFormat.PIXEL_1BPP_INDEXED, PixelFormat.PIXEL_4BPP_INDEXED,
			PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE,
			PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_CMYK};

	private PdfCodecCompression compression = new PdfCodecCompression(PdfCompressionType.AUTO);
	private PdfDocumentType documentType;

	public PdfCodecCompression getCompression() {
		return compression;
	}

	public void setCompression(PdfCodecCompression compression) {
		this.compression = compression;
	}

	/**
	 * The standard the document keeps to, or null for none.
	 */
	public PdfDocumentType getDocumentType() {
		return documentType;
	}

	/**
	 * @param documentType PDF_A_1B keeps the file at PDF 1.4
	 */
	public void setDocumentType(PdfDocumentType documentType) {
		this.documentType = documentType;
	}

	@Override
	public PixelFormat[] getSupportedPixelFormats() {
		return SUPPORTED;
	}

	@Override
	public int save(ImageOutputStream dest, AtalaImage image, ProgressEventHandler progress) throws IOException {
		// A single image takes the compression type from the encoder's current setting.
		return save(dest, Collections.singletonList(new PdfImage(image, compression.getCompression())), progress);
	}

	public int save(ImageOutputStream dest, List<PdfImage> images, ProgressEventHandler progress) throws IOException {
		return save(dest, new PdfImageListSource(images), progress);
	}

	public int save(ImageOutputStream dest, ImageSource images, ProgressEventHandler progress) throws IOException {
		return save(dest, new ImageSourcePdfSource(images), progress);
	}

	/**
	 * Writes each image of the source as soon as it is acquired, before the source gets it back; the pages and
	 * the catalog follow at the end. An image that needs a later version than the header's raises it, unless
	 * the document is PDF/A-1b.
	 */
	private int save(ImageOutputStream dest, PdfImageSource source, ProgressEventHandler progress) throws IOException {
		// Remembered so that the returned count covers only this call's bytes, even when dest
		// already holds data.
		long start = dest.getStreamPosition();
		PdfDocumentWriter writer = new PdfDocumentWriter(dest);
		// The source's overall version is set before any image is seen; later images can only
		// raise it.
		writer.setVersion(source.getPdfVersion(this));
		writer.writeDocumentHeader();
		Document doc = new Document();
		doc.setPages(new PageTree());
		for (int page = 1; source.hasMoreImages(); page++) {
			AtalaImage image = source.acquireNext();
			try {
				PdfImage pdfImage = source.getPdfImage();
				double version = source.getCurrentImagePdfVersion(this);
				// A higher version is written over the header, but for PDF_A_1B the header is
				// never raised, even when an image asks for more.
				if (version > writer.getVersion() && documentType != PdfDocumentType.PDF_A_1B) {
					writer.setVersion(version);
					writer.rewriteDocumentHeader();
				}
				// Set just before writing, since the image's codec factory reads the JPEG quality
				// when it builds an encoder.
				pdfImage.setJpegQuality(compression.getJpegQuality());
				writer.writeObjectEarly(pdfImage);
				// Page size in points: 2550 by 3300 pixels at 300 dpi give 612 by 792 points.
				Rectangle2D.Float box = new Rectangle2D.Float(0, 0, (float) (image.getWidth() * 72 / image.getResolution().getX()),
						(float) (image.getHeight() * 72 / image.getResolution().getY()));
				DeferredStreamHolder content = new DeferredStreamHolder();
				// An image XObject fills the unit square, so the content scales that square to the
				// page box, draws Im1 and restores the graphics state.
				content.gSave();
				content.transform(PdfTransform.scale(box.width, box.height));
				content.xObject("Im1");
				content.gRestore();
				DelayableObject xObjects = new DelayableObject();
				// Each page gets its own resources, so every page can name its image Im1.
				xObjects.getExtraEntries().put("Im1", pdfImage);
				PdfPage pdfPage = new PdfPage();
				pdfPage.setMediaBox(box);
				pdfPage.setResources(new PdfResources());
				pdfPage.getResources().getExtraEntries().put(ResourceType.X_OBJECT.nameString(), xObjects);
				pdfPage.getContents().add(content.getDeferredStream());
				doc.getPages().add(pdfPage);
			} finally {
				// In finally so that the source gets the image back even when writing it throws.
				source.release(image);
			}
			// page counts from 1, so the last image reports count of count.
			ProgressUtil.makeProgress(progress, this, page, source.getCount());
		}
		writer.writeDocument(doc, false);
		writer.getWriter().flush();
		return (int) (dest.getStreamPosition() - start);
	}

	/**
	 * Whether PDF 1.4 can hold the image: not JPEG 2000 (PDF 1.5), nor 16 bits per channel (PDF 1.5).
	 */
	public boolean isImagePdf14Compatible(AtalaImage image, CompressionType compression) {
		return compression != CompressionType.JPX && PixelFormatUtilities.bitsPerChannel(image.getPixelFormat()) <= 8;
	}

	/**
	 * Stops at the first image that fails; an empty list counts as compatible.
	 */
	public boolean areImagesPdf14Compatible(List<PdfImage> images) {
		for (PdfImage image : images) {
			if (!isImagePdf14Compatible(image.getImage(), image.getCompression())) {
				return false;
			}
		}
		return true;
	}
}
