/*
 * Adds frame-indexed reading. The inherited single-image methods forward to frame 0, so a subclass
 * implements only the three frame-aware methods.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads formats that hold several images (frames, pages). The one-frame methods read frame 0.
 */
public abstract class MultiFramedImageDecoder extends ImageDecoder {

	public abstract int getFrameCount(ImageInputStream source) throws IOException;

	public abstract ImageInfo getImageInfo(ImageInputStream source, int frame) throws IOException;

	public abstract AtalaImage read(ImageInputStream source, int frame, ProgressEventHandler progress) throws IOException;

	@Override
	public ImageInfo getImageInfo(ImageInputStream source) throws IOException {
		return getImageInfo(source, 0);
	}

	@Override
	public AtalaImage read(ImageInputStream source, ProgressEventHandler progress) throws IOException {
		return read(source, 0, progress);
	}
}
