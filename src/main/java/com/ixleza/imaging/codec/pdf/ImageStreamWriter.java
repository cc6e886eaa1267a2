/*
 * Serves an image's pixels to a PDF stream one byte per pull, converting one scanline at a time
 * into a reused row buffer. onBegin takes a pixel accessor and rewinds, onPull refills the row
 * when it is used up, and onEnd or close gives the accessor back.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.pdfdoc.midlevel.PullStream;

/**
 * The pixels of an image as a PDF image's samples: rows from the top, each starting on a byte, colour in
 * R, G, B order, 16-bit samples high byte first; other formats as they are stored.
 */
public class ImageStreamWriter extends PullStream {
	private final AtalaImage image;
	private final int rowBytes;
	private PixelAccessor accessor;
	private byte[] row;
	private int y;
	private int pos;

	public ImageStreamWriter(AtalaImage image) {
		this.image = image;
		// Rounds up to whole bytes: ten 1-bit pixels take (10 + 7) / 8 = 2 bytes.
		rowBytes = (PixelFormatUtilities.bitsPerPixel(image.getPixelFormat()) * image.getWidth() + 7) / 8;
		row = new byte[rowBytes];
	}

	@Override
	protected void onWrap() {
	}

	@Override
	protected void onBegin() {
		if (accessor == null) {
			accessor = image.getPixelMemory().acquirePixelAccessor();
		}
		onReset();
	}

	@Override
	protected void onEnd() {
		close();
	}

	@Override
	protected boolean onReset() {
		// Starts before row 0 with the row marked as used up, so the first pull loads row 0.
		y = -1;
		pos = rowBytes;
		return true;
	}

	@Override
	protected int onPull() {
		if (pos >= rowBytes) {
			if (++y >= image.getHeight()) {
				return -1;
			}
			byte[] stored = accessor.getReadOnlyScanline(y);
			PixelFormat format = image.getPixelFormat();
			for (int i = 0; i < rowBytes; i++) {
				if (format == PixelFormat.PIXEL_24BPP_BGR) {
					// Offsets 0, 1 and 2 of each pixel take stored bytes 2, 1 and 0.
					row[i] = stored[i - i % 3 + 2 - i % 3];
				} else if (format == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
					row[i] = stored[i ^ 1];
				} else {
					row[i] = stored[i];
				}
			}
			pos = 0;
		}
		// Masked to 0..255 so that a data byte never reads as the -1 end marker.
		return row[pos++] & 0xff;
	}

	public void close() {
		if (accessor != null) {
			accessor.release();
			accessor = null;
		}
	}
}
