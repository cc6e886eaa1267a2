/*
 * Renders PDF pages as 24-bit images through PDFBox at a settable resolution. Every call reads the
 * whole rest of the source into memory and parses the document afresh, closing it before
 * returning, so the frame count, page info and rendering each cost a full load. Frames are
 * zero-based page indexes checked by page().
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Reads the pages of a PDF as images: each page (frame) is drawn by PDFBox at the decoder's
 * resolution into a 24-bit BGR image.
 */
public class PdfDecoder extends MultiFramedImageDecoder {
	/**
	 * Defaults to 96 dots per inch; page boxes are in points of 1/72 inch, so sizes are scaled by
	 * resolution / 72.
	 */
	private int resolution = 96;

	/** @return the resolution pages are drawn at, in dots per inch */
	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	@Override
	public boolean isValidFormat(ImageInputStream source) throws IOException {
		return startsWith(source, new byte[] { '%', 'P', 'D', 'F', '-' });
	}

	private static PDDocument load(ImageInputStream source) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = source.read(buffer)) > 0)
			out.write(buffer, 0, n);
		try {
			// Parse failures surface as a CodecException carrying PDFBox's message.
			return Loader.loadPDF(out.toByteArray());
		} catch (IOException e) {
			throw new CodecException(e.getMessage(), e);
		}
	}

	private static PDPage page(PDDocument doc, int frame) throws CodecException {
		// Rejects an index outside 0..pages-1 before PDFBox is asked for it.
		if (frame < 0 || frame >= doc.getNumberOfPages())
			throw new CodecException("no page " + frame);
		return doc.getPage(frame);
	}

	@Override
	public int getFrameCount(ImageInputStream source) throws IOException {
		try (PDDocument doc = load(source)) {
			return doc.getNumberOfPages();
		}
	}

	@Override
	public ImageInfo getImageInfo(ImageInputStream source, int frame) throws IOException {
		try (PDDocument doc = load(source)) {
			PDPage page = page(doc, frame);
			PDRectangle box = page.getCropBox();
			// Rotations of 90 or 270 degrees, negative ones included, swap width and height.
			boolean turned = page.getRotation() % 180 != 0;
			// A 612 by 792 point crop box at 96 dpi gives 612 * 96 / 72 = 816 by 1056 pixels,
			// rounded to the nearest pixel.
			int w = (int) Math.round((turned ? box.getHeight() : box.getWidth()) * resolution / 72.0);
			int h = (int) Math.round((turned ? box.getWidth() : box.getHeight()) * resolution / 72.0);
			return new ImageInfo(new Dimension(w, h), 24, new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH),
					PixelFormat.PIXEL_24BPP_BGR, doc.getNumberOfPages());
		}
	}

	@Override
	public AtalaImage read(ImageInputStream source, int frame, ProgressEventHandler progress) throws IOException {
		try (PDDocument doc = load(source)) {
			// Called only to validate the frame, so a bad index raises CodecException instead of a
			// renderer error.
			page(doc, frame);
			BufferedImage bi = new PDFRenderer(doc).renderImageWithDPI(frame, resolution, ImageType.RGB);
			AtalaImage image = AtalaImage.fromBufferedImage(bi);
			image.setResolution(new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH));
			// Rendering is a single step, so progress is reported once, as 1 of 1, after it
			// finishes.
			if (progress != null)
				progress.progressChanged(this, 1, 1);
			return image;
		}
	}
}
