/*
 * Parses markers only up to the first frame header to learn the size, component count and JFIF
 * resolution, then always rewinds the stream to where it started. read runs that parse, hands the
 * rewound stream to the first ImageIO JPEG reader and converts the resulting BufferedImage,
 * attaching the parsed resolution.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads JPEG images. The size, components and resolution come from the SOF and JFIF segments; the
 * pixels are decoded by javax.imageio.
 */
public class JpegDecoder extends ImageDecoder {

	@Override
	public boolean isValidFormat(ImageInputStream source) throws IOException {
		return startsWith(source, new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF });
	}

	/** What the SOF and JFIF segments tell. */
	private static final class Header {
		Dimension size;
		int depth;
		/**
		 * Stays at 96 dpi when there is no JFIF segment or its unit code is neither 1 nor 2.
		 */
		Dpi dpi = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
		PixelFormat pixelFormat;
	}

	@Override
	public ImageInfo getImageInfo(ImageInputStream source) throws IOException {
		Header h = readHeader(source);
		return new ImageInfo(h.size, h.depth, h.dpi, h.pixelFormat);
	}

	private static Header readHeader(ImageInputStream source) throws IOException {
		Header h = new Header();
		long pos = source.getStreamPosition();
		try {
			if (source.readUnsignedShort() != 0xFFD8)
				throw new CodecException("not a JPEG");
			while (true) {
				int marker = source.readUnsignedShort();
				int length = source.readUnsignedShort();
				// A segment length counts its own two bytes, so the next marker starts length - 2
				// bytes after this point.
				long next = source.getStreamPosition() + length - 2;
				// 14 bytes cover the length, the identifier, the version, the unit and both
				// densities.
				if (marker == 0xFFE0 && length >= 14) {
					byte[] id = new byte[5];
					source.readFully(id);
					if (new String(id, 0, 4, "ISO-8859-1").equals("JFIF")) {
						source.skipBytes(2);
						int units = source.readUnsignedByte();
						int x = source.readUnsignedShort(), y = source.readUnsignedShort();
						// Unit 2 is dots per centimetre: 118 becomes 299.72 dpi.
						if (units == 1)
							h.dpi = new Dpi(x, y, ResolutionUnit.DOTS_PER_INCH);
						else if (units == 2)
							h.dpi = new Dpi(x * 2.54, y * 2.54, ResolutionUnit.DOTS_PER_INCH);
					}
				} else if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
					// Frame headers are FFC0 to FFCF except C4, C8 and CC; their body starts with
					// precision, height, width and component count.
					int precision = source.readUnsignedByte();
					int height = source.readUnsignedShort();
					int width = source.readUnsignedShort();
					int components = source.readUnsignedByte();
					h.pixelFormat = components == 1 ? PixelFormat.PIXEL_8BPP_GRAYSCALE
							: components == 4 ? PixelFormat.PIXEL_32BPP_CMYK : PixelFormat.PIXEL_24BPP_BGR;
					h.size = new Dimension(width, height);
					// For example, 8-bit precision with 3 components gives a depth of 24.
					h.depth = precision * components;
					return h;
				}
				source.seek(next);
			}
		} finally {
			// Rewinding lets read pass the same stream to ImageIO from the start marker.
			source.seek(pos);
		}
	}

	@Override
	public AtalaImage read(ImageInputStream source, ProgressEventHandler progress) throws IOException {
		Header h = readHeader(source);
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (!readers.hasNext())
			throw new CodecException("no JPEG reader");
		ImageReader reader = readers.next();
		BufferedImage bi;
		try {
			reader.setInput(source);
			bi = reader.read(0);
		} finally {
			reader.dispose();
		}
		AtalaImage image = AtalaImage.fromBufferedImage(bi);
		image.setResolution(h.dpi);
		if (progress != null)
			progress.progressChanged(this, image.getHeight(), image.getHeight());
		return image;
	}
}
