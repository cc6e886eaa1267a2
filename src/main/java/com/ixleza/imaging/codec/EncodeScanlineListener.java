/*
 * Pull side of encoding: for each row event it asks the accessor for image row y into the event's
 * data buffer, counts the rows and reports that count against the image height.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Fills each row an encoder asks for with the image's row, and reports the progress.
 */
public class EncodeScanlineListener implements ScanlineListener {
	private final AtalaImage image;
	private final PixelAccessor accessor;
	private final ProgressEventHandler progress;
	private int rows;

	public EncodeScanlineListener(AtalaImage image, PixelAccessor accessor, ProgressEventHandler progress) {
		this.image = image;
		this.accessor = accessor;
		this.progress = progress;
	}

	@Override
	public void scanlineEventOccurred(ScanlineEvent event) {
		accessor.getReadOnlyScanline(event.getY(), event.getData());
		// Counts events rather than using the row index, so rows that arrive out of order still
		// report 1, 2, 3 and so on.
		rows++;
		if (progress != null)
			progress.progressChanged(this, rows, image.getHeight());
	}
}
