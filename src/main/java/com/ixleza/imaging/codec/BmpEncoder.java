/*
 * Writes an AtalaImage as a Windows Bitmap to an ImageOutputStream. save first converts 16-bit
 * grayscale-with-alpha and 32-bit CMYK images into accepted formats, rejects any other format not
 * listed, then builds a BmpHeader from the image and a BmpWriter from that header and the image
 * properties. The writer pulls pixel rows through an EncodeScanlineListener reading from a pixel
 * accessor held only during encoding. save returns how far the write advanced the stream and
 * disposes any converted copy it made.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpWriter;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes a <see cref="AtalaImage"/> as a Microsoft Bitmap.
 *
 */
public class BmpEncoder extends ImageEncoder {
	/**
	 * Defaults to no compression; the no-argument constructor keeps this value.
	 */
	private BmpCompression compression = BmpCompression.NONE;
	/**
	 * The six formats save accepts after its conversions; getSupportedPixelFormats returns this
	 * same array.
	 */
	static PixelFormat [] supportedFormats = new PixelFormat [] {
			PixelFormat.PIXEL_1BPP_INDEXED,
			PixelFormat.PIXEL_4BPP_INDEXED,
			PixelFormat.PIXEL_8BPP_INDEXED,
			PixelFormat.PIXEL_8BPP_GRAYSCALE,
			PixelFormat.PIXEL_24BPP_BGR,
			PixelFormat.PIXEL_32BPP_BGR
	};

	/**
	 * Both constructors run the product license check first.
	 */
	public BmpEncoder() {
		ImagingProduct.checkLicense();
	}

	public BmpEncoder(BmpCompression compression) {
		ImagingProduct.checkLicense();
		this.compression = compression;
	}

	/**
	 * Gets the compression type used to encode the file.
	 */
	public final BmpCompression getCompression() {
		return compression;
	}

	/**
	 * Sets the compression type used to encode the file.
	 */
	public final void setCompression(BmpCompression value) {
		compression = value;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.imaging.codec.ImageEncoder#getSupportedPixelFormats()
	 */
	@Override
	public PixelFormat[] getSupportedPixelFormats() {
		return supportedFormats;
	}

	/* (non-Javadoc)
	 * @see com.ixleza.imaging.codec.ImageEncoder#save(javax.imageio.stream.ImageOutputStream, com.ixleza.imaging.AtalaImage, com.ixleza.imaging.ProgressEventHandler)
	 */
	@Override
	public int save(ImageOutputStream dest, AtalaImage imageToConvert,
			ProgressEventHandler progress) throws IOException {
		if (dest == null) {
			throw new IllegalArgumentException(messages[1]);
		}

		AtalaImage originalSource = imageToConvert;

		/* if the image does not contain a suppored pixel format,
		 * Change PixelFormat to a supported one.
		 */
		if (imageToConvert.getPixelFormat() == PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA) {
			// The target has no alpha channel, so alpha is dropped to reach an accepted 8-bit
			// grayscale image.
			imageToConvert = imageToConvert.getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
		}
		else if (imageToConvert.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK) {
			// CMYK is converted to 24-bit BGR; in both branches imageToConvert becomes a new image
			// that the outer finally disposes.
			imageToConvert = imageToConvert.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		}

		// Checked after conversion so the two converted formats pass and any other unlisted format
		// fails before anything is written.
		if (!isPixelFormatSupported(imageToConvert.getPixelFormat())) {
			throw new IncompatiblePixelFormatException(messages[0]); //$NON-NLS-1$
		}
		try {
			// The start position lets the return value count only the bytes written by this call.
			long startPos = dest.getStreamPosition();
			BmpHeader bmpHeader = new BmpHeader(imageToConvert);
			BmpWriter writer;
			// A compression code of 0 uses the writer constructor without a code; any other code
			// is passed on to the writer.
			if (bmpHeader.getCompressionCode() == 0) {
				writer =
						new BmpWriter(bmpHeader, imageToConvert.getColorProfile(), imageToConvert
								.getPixelFormat(), imageToConvert.getResolution(), imageToConvert.getHeight(),
								imageToConvert.getWidth(), bmpHeader.getGamma());
			} else {				
				writer = new BmpWriter(bmpHeader, imageToConvert.getColorProfile(),
								imageToConvert.getPixelFormat(), imageToConvert
										.getResolution(), imageToConvert.getHeight(), imageToConvert
										.getWidth(), bmpHeader.getGamma(), bmpHeader
										.getCompressionCode());
			}
			

			PixelAccessor accessor = null;
			try {
				// The accessor stays open only while encodeImage runs, since the listener reads
				// scanlines through it; the inner finally releases it on success or failure.
				accessor = imageToConvert.getPixelMemory().acquirePixelAccessor();
				writer.addReadScanlineListener(new EncodeScanlineListener(
						imageToConvert, accessor, progress));
				writer.encodeImage(dest);
			} finally {
				if (accessor != null) {
					accessor.dispose();
				}
			}

			long endPos = dest.getStreamPosition();
			// The result is the distance between end and start positions; starting at 0 and ending
			// at 1078 returns 1078.
			return (int) (endPos - startPos);
		} finally {
			// Only a converted copy is disposed; the caller's own image is left open.
			if (originalSource != imageToConvert) {
				imageToConvert.dispose();
			}
		}
	}

	private static void copyBytes(byte[] src, byte[] dest) {
		// Copies the shorter of the two lengths from index 0; a 10-byte source into a 4-byte
		// destination copies 4 bytes, and any further destination bytes keep their values.
		System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
	}

	/*
	 * Package-level access to copyBytes.
	 */
	static void copyBytesInternal(byte[] src, byte[] dest) {
		copyBytes(src, dest);
	}

	/**
	 * Reverses the XOR masking applied to the stored message strings.
	 */
	private static String decode(String masked) {
		// Same position-cycled XOR as the decoder's, with masks 1, 94, 108, 26 and 121; index 5
		// wraps back to mask 1.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 94;
				break;
			case 2:
				mask = 108;
				break;
			case 3:
				mask = 26;
				break;
			default:
				mask = 121;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Index 0 is the text for an unsupported pixel format, index 1 for a null destination.
	 */
	private static final String [] messages = {
		decode(""),
		decode("")
	};
}
