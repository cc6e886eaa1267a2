/*
 * Push side of decoding: each row event's bytes go through the ScanlineReader into the image row
 * taken from the accessor. The row is then released, and progress is reported as rows done over
 * the image height.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Writes each decoded row into the image and reports the progress.
 */
public class PixelWriteListener implements ScanlineListener {
	private final AtalaImage image;
	private final PixelAccessor accessor;
	private final ScanlineReader reader;
	private final ProgressEventHandler progress;
	private int rows;

	public PixelWriteListener(AtalaImage image, PixelAccessor accessor, ScanlineReader reader, ProgressEventHandler progress) {
		this.image = image;
		this.accessor = accessor;
		this.reader = reader;
		this.progress = progress;
	}

	@Override
	public void scanlineEventOccurred(ScanlineEvent event) {
		byte[] dest = accessor.acquireScanline(event.getY());
		// The reader converts from the codec's row layout into the image's, given the image width.
		reader.readScanline(event.getData(), dest, image.getWidth());
		accessor.releaseScanline();
		rows++;
		if (progress != null)
			progress.progressChanged(this, rows, image.getHeight());
	}
}
