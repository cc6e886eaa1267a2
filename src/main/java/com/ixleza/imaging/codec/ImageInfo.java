package com.ixleza.imaging.codec;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;

/**
 * A collection of properties for an image.
 * Accurately describes the pixel format, size, frame count,
 * logical resolution or any other properties that pertain to image
 * data. Codecs use this class to describe their image formats.
 *
 */
public class ImageInfo {
	private int colorDepth;
	private Dimension size;
	private PixelFormat pixelFormat;
	private Dpi resolution;
	private int frameCount;

	/**
	 * Create an ImageInfo object with the given properties.
	 *
	 * @param size size of the image
	 * @param colorDepth the bits/channel of the image
	 * @param resolution the resolution of the image
	 * @param pixelFormat the pixel format of the image
	 */
	public ImageInfo(Dimension size, int colorDepth, Dpi resolution, PixelFormat pixelFormat) {
		this(size, colorDepth, resolution, pixelFormat, 1);
	}

	/**
	 * Create an ImageInfo object with the given properties.
	 *
	 * @param size size of the image
	 * @param colorDepth the bits/channel of the image
	 * @param resolution the resolution of the image
	 * @param pixelFormat the pixel format of the image
	 * @param frameCount the number of frames in the image
	 */
	public ImageInfo(Dimension size, int colorDepth, Dpi resolution, PixelFormat pixelFormat, int frameCount) {
		ImagingProduct.checkLicense();
		this.size = size;
		this.colorDepth = colorDepth;
		this.resolution = resolution;
		this.pixelFormat = pixelFormat;
		this.frameCount = frameCount;
	}

	public final Dimension getSize() {
		return this.size;
	}

	public final Dpi getResolution() {
		return this.resolution;
	}

	public final PixelFormat getPixelFormat() {
		return this.pixelFormat;
	}

	public final int getFrameCount() {
		return this.frameCount;
	}

	public final int getColorDepth() {
		return this.colorDepth;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return messages[2] + this.pixelFormat.toString() + messages[1] + this.size.toString() + messages[0] + this.resolution.toString() + messages[4] + this.frameCount + messages[3];
	}

	/**
	 * Reverses the XOR masking applied to the stored message strings.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 26;
				break;
			case 1:
				mask = 18;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 14;
				break;
			default:
				mask = 79;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	private static final String [] messages = new String [5];
	static {
		messages[0] = decode(""); //$NON-NLS-1$
		messages[1] = decode(""); //$NON-NLS-1$
		messages[2] = decode(""); //$NON-NLS-1$
		messages[3] = decode(""); //$NON-NLS-1$
		messages[4] = decode(""); //$NON-NLS-1$
	}
}
