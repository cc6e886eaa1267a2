package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads images of one file format.
 */
public abstract class ImageDecoder {

	/**
	 * @return whether the stream, from its position, holds this decoder's format; the position is
	 *         restored
	 */
	public abstract boolean isValidFormat(ImageInputStream source) throws IOException;

	public abstract ImageInfo getImageInfo(ImageInputStream source) throws IOException;

	public abstract AtalaImage read(ImageInputStream source, ProgressEventHandler progress) throws IOException;

	/**
	 * @return whether the stream, from its position, begins with the bytes; the position is restored
	 */
	protected static boolean startsWith(ImageInputStream source, byte[] signature) throws IOException {
		long pos = source.getStreamPosition();
		byte[] buffer = new byte[signature.length];
		int n = source.read(buffer);
		source.seek(pos);
		return n == signature.length && java.util.Arrays.equals(buffer, signature);
	}
}
