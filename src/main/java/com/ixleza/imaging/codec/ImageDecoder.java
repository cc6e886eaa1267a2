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
}
