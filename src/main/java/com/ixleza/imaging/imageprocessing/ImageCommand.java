/*
 * Gives every image command the same checked entry point: apply rejects null images and
 * unsupported pixel formats, lets the subclass veto the run through verifyProperties, then calls
 * performActualCommand and wraps its output image in an ImageResults. Subclasses supply the
 * supported formats and the work itself.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The base of the image commands: {@link #apply(AtalaImage)} checks the image's pixel format and
 * the command's properties, then runs the command.
 */
public abstract class ImageCommand {
	private ProgressEventHandler progress;

	public ProgressEventHandler getProgress() {
		return progress;
	}

	public void setProgress(ProgressEventHandler progress) {
		this.progress = progress;
	}

	public abstract PixelFormat[] getSupportedPixelFormats();

	/**
	 * A linear scan of the subclass's list; a format missing from it gives false.
	 */
	public boolean isPixelFormatSupported(PixelFormat format) {
		for (PixelFormat pf : getSupportedPixelFormats())
			if (pf == format)
				return true;
		return false;
	}

	/**
	 * Throws when a property of the command does not allow it to run on the image.
	 */
	protected void verifyProperties(AtalaImage image) {
	}

	/**
	 * Runs the command.
	 * @return the results; their image is the command's output (the same image for in-place commands)
	 */
	public ImageResults apply(AtalaImage image) {
		if (image == null)
			throw new IllegalArgumentException("image");
		if (!isPixelFormatSupported(image.getPixelFormat()))
			throw new IncompatiblePixelFormatException(image.getPixelFormat().toString());
		verifyProperties(image);
		// Acts as an out parameter where the command may store a results object of its own type.
		AtomicReference<ImageResults> results = new AtomicReference<ImageResults>();
		AtalaImage output = performActualCommand(image, results);
		// When nothing was stored, a plain ImageResults is used; either way its image is set to
		// the output, replacing any image the command set.
		ImageResults r = results.get() != null ? results.get() : new ImageResults();
		r.setImage(output);
		return r;
	}

	/**
	 * @param results where the command may put results of its own type
	 * @return the output image
	 */
	protected abstract AtalaImage performActualCommand(AtalaImage image, AtomicReference<ImageResults> results);
}
