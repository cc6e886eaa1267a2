/*
 * Subclasses name their pixel formats and write an image to a stream; isPixelFormatSupported lets
 * a caller check a format first by scanning that list.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images in one file format.
 */
public abstract class ImageEncoder {

	public abstract PixelFormat[] getSupportedPixelFormats();

	/**
	 * @return the number of bytes written
	 */
	public abstract int save(ImageOutputStream dest, AtalaImage image, ProgressEventHandler progress) throws IOException;

	/**
	 * Returns false when the list is empty.
	 */
	public boolean isPixelFormatSupported(PixelFormat format) {
		for (PixelFormat pf : getSupportedPixelFormats())
			if (pf == format)
				return true;
		return false;
	}
}
