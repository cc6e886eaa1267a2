/*
 * Inverts an image's colours in place and returns that same image. Indexed formats of 4 and 8 bits
 * only have their palette's red, green and blue flipped, keeping each entry's alpha. Any other
 * format is rewritten row by row through a pixel accessor, whose rows are the image's live memory.
 */
package com.ixleza.imaging.imageprocessing.channels;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.imageprocessing.ImageCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.memory.PixelAccessor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Inverts an image in place: every colour channel (not alpha) becomes max - value. A 1-bit image
 * has its bits inverted; the other indexed images have their palette inverted.
 */
public class InvertCommand extends ImageCommand {

	@Override
	public PixelFormat[] getSupportedPixelFormats() {
		return PixelFormat.values();
	}

	@Override
	protected AtalaImage performActualCommand(AtalaImage image, AtomicReference<ImageResults> results) {
		PixelFormat pf = image.getPixelFormat();
		if (pf == PixelFormat.PIXEL_4BPP_INDEXED || pf == PixelFormat.PIXEL_8BPP_INDEXED) {
			Palette p = image.getPalette();
			for (int i = 0; i < p.getColors(); i++) {
				Color c = p.getEntry(i);
				p.setEntry(i, new Color(c.getA(), 255 - c.getR(), 255 - c.getG(), 255 - c.getB()));
			}
			return image;
		}
		int channels = PixelFormatUtilities.channelsPerPixel(pf);
		// Complementing every byte gives max - value at either depth: 8-bit 40 becomes 215, and
		// 16-bit 258 becomes 65277.
		int bytesPerChannel = PixelFormatUtilities.bitsPerChannel(pf) <= 8 ? 1 : 2;
		boolean alpha = PixelFormatUtilities.hasAlpha(pf);
		// A 1-bit row is walked by byte, so a width of 10 gives 2 bytes, with the padding bits of
		// the last byte included.
		int width = pf == PixelFormat.PIXEL_1BPP_INDEXED ? (image.getWidth() + 7) / 8 : image.getWidth();
		int pixelBytes = pf == PixelFormat.PIXEL_1BPP_INDEXED ? 1 : PixelFormatUtilities.bitsPerPixel(pf) / 8;
		// Only the first colourBytes bytes of each pixel change: with four 8-bit channels, one of
		// them alpha, pixelBytes is 4 and colourBytes is 3, so the fourth byte keeps its value.
		int colourBytes = (alpha ? channels - 1 : channels) * bytesPerChannel;
		PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
		try {
			for (int y = 0; y < image.getHeight(); y++) {
				byte[] row = accessor.acquireScanline(y);
				for (int x = 0; x < width; x++)
					for (int b = 0; b < colourBytes; b++)
						row[x * pixelBytes + b] = (byte) ~row[x * pixelBytes + b];
				accessor.releaseScanline();
			}
		} finally {
			// The accessor is disposed even when a row access throws.
			accessor.dispose();
		}
		return image;
	}
}
