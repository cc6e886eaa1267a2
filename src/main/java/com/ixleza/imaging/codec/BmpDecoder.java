/*
 * Recognizes and decodes Windows Bitmap streams into AtalaImage objects. isValidFormat peeks at
 * the two-byte signature without moving the stream, while getImageInfo and read each build a
 * BmpReader over the stream and take size, pixel format and resolution from its header. read
 * allocates the image and opens a pixel accessor. A PixelWriteListener uses that accessor to store
 * each scanline as BmpReader.decodeImage reports it, and read then copies the header palette for
 * color-mapped formats. Header resolutions are pixels per meter and are converted to dots per
 * inch, and exception texts come from a static table filled at class load.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpReader;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Decoder for Windows Bitmap file format.
 *
 */
public class BmpDecoder extends ImageDecoder {


	/**
	 * Every construction runs the product license check first.
	 */
	public BmpDecoder() {
		ImagingProduct.checkLicense();
	}


	/* (non-Javadoc)
	 * @see com.ixleza.imaging.codec.ImageDecoder#isValidFormat(javax.imageio.stream.ImageInputStream)
	 */
	@Override
	public boolean isValidFormat(ImageInputStream source) throws IOException {
		if (source == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		// The position is saved and restored so the probe leaves the stream where the caller had
		// it, letting a later decode start at the signature.
		long pos = source.getStreamPosition();
		byte [] buffer = new byte[2];
		source.read(buffer);
		source.seek(pos);
		// The first two bytes must be the ASCII characters 'B' then 'M'; anything else returns
		// false.
		if (buffer[0] == 'B' && buffer[1] == 'M') {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.imaging.codec.ImageDecoder#getImageInfo(javax.imageio.stream.ImageInputStream)
	 */
	@Override
	public ImageInfo getImageInfo(ImageInputStream source) throws IOException {
		if (source == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		BmpReader reader = new BmpReader(source);
		if (!reader.getHeader().isValid()) {
			throw new CodecException(messages[2]); //$NON-NLS-1$
		}
		int width = reader.getHeader().getWidth();
		// A negative header height marks rows stored top-down, so only its magnitude is the row
		// count; for example -480 gives 480.
		int height = Math.abs(reader.getHeader().getHeight());
		PixelFormat pixelFormat = reader.getHeader().convertToPixelFormat();
		/* The header stores pixels per meter; convert to dots per inch. */
		double resX = reader.getHeader().getXResolution() * 2.54 / 100.0;
		double resY = reader.getHeader().getYResolution() * 2.54 / 100.0;
		Dpi  resolution = new Dpi(resX, resY, ResolutionUnit.DOTS_PER_INCH);
		return new ImageInfo(new Dimension(width, height),
			reader.getHeader().getBitDepth(), resolution, pixelFormat);
	}

	/* (non-Javadoc)
	 * @see com.ixleza.imaging.codec.ImageDecoder#read(javax.imageio.stream.ImageInputStream, com.ixleza.imaging.ProgressEventHandler)
	 */
	@Override
	public AtalaImage read(ImageInputStream source, ProgressEventHandler progress) throws IOException {
		BmpReader reader = new BmpReader(source);
		int width = reader.getHeader().getWidth();
		int height = Math.abs(reader.getHeader().getHeight());
		PixelFormat pixelFormat = reader.getHeader().convertToPixelFormat();
		AtalaImage image = new AtalaImage(width, height, pixelFormat);
		// Here resolution goes through toDpi, which substitutes 96 dpi when the header gives zero,
		// unlike getImageInfo.
		Dpi resolution = toDpi(reader.getHeader());
		image.setResolution(resolution);
		ScanlineReader scanlineReader = createScanlineReader(reader);

		PixelAccessor accessor = null;
		try {
			// The accessor must exist before decoding because the listener writes every decoded
			// scanline through it; the finally block releases it even when decodeImage throws.
			accessor = image.getPixelMemory().acquirePixelAccessor();
			reader.addScanlineReadListener(
					new PixelWriteListener(image, accessor, scanlineReader, progress));
			reader.decodeImage();
		} finally {
			if (accessor != null) {
				accessor.dispose();
			}
		}
		// The palette is filled only after pixel decoding and only for color-mapped formats, whose
		// pixel values are indices into it.
		if (PixelFormatUtilities.isColorMapped(image.getPixelFormat())) {
			loadPalette(image, reader.getHeader().getPaletteData());
		}
		return image;
	}

	private final Dpi toDpi(BmpHeader header) {
		// If either axis resolution is zero, both axes fall back to 96 × 96 dpi.
		if (header.getXResolution() == 0 || header.getYResolution() == 0) {
			return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
		}
		return new Dpi(convertResolution(header.getXResolution()),
				convertResolution(header.getYResolution()), ResolutionUnit.DOTS_PER_INCH);
	}

	/**
	 * Pixels per meter times 2.54 / 100 gives dots per inch; 2835 becomes 72.009.
	 */
	private final double convertResolution(int resolution) {
		return resolution * 2.54 / 100.0;
	}

	/**
	 * Copies the four-byte palette entries of the header into the image palette.
	 */
	private final void loadPalette(AtalaImage image, byte[] paletteData) {
		// Each entry takes four bytes, so the count is length / 4, capped by the image palette
		// size; 1024 bytes against a 16-color palette copies 16 entries.
		final int used = Math.min(paletteData.length / 4, image.getPalette().getColors());

		for (int index = 0; index < used; index++) {
			// Entries are stored blue, green, red, then a fourth unused byte, so red sits at
			// offset 2 and blue at offset 0.
			byte r = paletteData[index * 4 + 2], g = paletteData[index * 4 + 1], b =
				paletteData[index * 4 + 0];
			Color color = new Color(r, g, b);
			image.getPalette().setEntry(index, color);
		}
	}

	private final ScanlineReader createScanlineReader(BmpReader reader) {
		// A 16-bit depth needs a reader of 16-bit samples; every other depth is read as bytes.
		if (reader.getHeader().getBitDepth() == 16) {
			return new ShortScanlineReader(null);
		} else {
			return new ByteScanlineReader(null);
		}
	}

	/**
	 * Reverses the XOR masking applied to the stored message strings.
	 */
	private static String decode(String masked) {
		// Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
		// every five characters; index 7 uses mask 82. Applying the same XOR again restores the
		// input, and the result is interned.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 125;
				break;
			case 1:
				mask = 113;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 74;
				break;
			default:
				mask = 93;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Index 0 is the text for a null source in isValidFormat, index 1 for a null source in
	 * getImageInfo, index 2 for an invalid header; the static block fills them once.
	 */
	private static final String [] messages = new String [3];
	static {
		messages[0] = decode(""); //$NON-NLS-1$
		messages[1] = decode(""); //$NON-NLS-1$
		messages[2] = decode(""); //$NON-NLS-1$
	}
}
