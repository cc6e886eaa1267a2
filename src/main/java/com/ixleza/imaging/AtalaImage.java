/*
 * Holds one raster and converts it. The public constructors either allocate zeroed pixels or
 * decode a stream or file through the registered decoders and adopt the decoded image's fields.
 * Pixel work in this class goes through a PixelAccessor acquired from the PixelMemory and disposed
 * in finally, one scanline at a time. RowFormatChanger does the per-row format conversion. dispose
 * frees the pixel memory.
 */
package com.ixleza.imaging;

import com.ixleza.imaging.codec.ImageDecoder;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.imaging.codec.RegisteredDecoders;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.shared.Disposable;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * An image: its size, pixel format, pixels ({@link PixelMemory}), palette for the indexed formats,
 * resolution and colour profile.
 */
public class AtalaImage implements Disposable {
	private final int width;
	private final int height;
	private final PixelFormat pixelFormat;
	private final PixelMemory pixelMemory;
	private Palette palette;
	/**
	 * Every image starts at 96 by 96 dpi; decoded images take the decoder's value instead through
	 * the copy constructor.
	 */
	private Dpi resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
	private ColorProfile colorProfile;

	/**
	 * A new image with all pixels zero. Indexed formats get a black and white palette (1 bit) or a
	 * grey ramp.
	 */
	public AtalaImage(int width, int height, PixelFormat pixelFormat) {
		this.width = width;
		this.height = height;
		this.pixelFormat = pixelFormat;
		this.pixelMemory = new PixelMemory(width, height, pixelFormat);
		// Indexed formats get a palette of 1 << bits entries: 2 for 1 bit, 16 for 4 bits and 256
		// for 8 bits.
		if (PixelFormatUtilities.isColorMapped(pixelFormat))
			this.palette = Palette.grayRamp(1 << PixelFormatUtilities.bitsPerPixel(pixelFormat));
	}

	/**
	 * Reads frame 0 of the stream with the registered decoder that knows its format.
	 */
	public AtalaImage(ImageInputStream source, ProgressEventHandler progress) throws IOException {
		this(source, 0, progress);
	}

	/**
	 * Reads a frame of the stream with the registered decoder that knows its format.
	 */
	public AtalaImage(ImageInputStream source, int frame, ProgressEventHandler progress) throws IOException {
		this(decode(source, frame, progress));
	}

	/**
	 * Reads frame 0 of the file.
	 */
	public AtalaImage(String fileName) throws IOException {
		this(decode(fileName));
	}

	/**
	 * Adopts the decoded image's fields; the pixel memory is shared, not copied, so both objects
	 * refer to the same pixels.
	 */
	private AtalaImage(AtalaImage decoded) {
		this.width = decoded.width;
		this.height = decoded.height;
		this.pixelFormat = decoded.pixelFormat;
		this.pixelMemory = decoded.pixelMemory;
		this.palette = decoded.palette;
		this.resolution = decoded.resolution;
		this.colorProfile = decoded.colorProfile;
	}

	private static AtalaImage decode(String fileName) throws IOException {
		ImageInputStream in = new FileImageInputStream(new File(fileName));
		// The stream is closed as soon as decode returns, even when it fails.
		try {
			return decode(in, 0, null);
		} finally {
			in.close();
		}
	}

	private static AtalaImage decode(ImageInputStream source, int frame, ProgressEventHandler progress) throws IOException {
		ImageDecoder decoder = RegisteredDecoders.getDecoder(source);
		// Only multi-frame decoders receive the frame number. A single-frame decoder accepts frame
		// 0 only, and any other frame raises an IOException that names it.
		if (decoder instanceof MultiFramedImageDecoder)
			return ((MultiFramedImageDecoder) decoder).read(source, frame, progress);
		if (frame != 0)
			throw new IOException("frame " + frame);
		return decoder.read(source, progress);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public PixelFormat getPixelFormat() {
		return pixelFormat;
	}

	public int getColorDepth() {
		return PixelFormatUtilities.bitsPerPixel(pixelFormat);
	}

	public int getRowStride() {
		return pixelMemory.getRowStride();
	}

	public PixelMemory getPixelMemory() {
		return pixelMemory;
	}

	/**
	 * @return the palette of an indexed image, null for the other formats
	 */
	public Palette getPalette() {
		return palette;
	}

	public void setPalette(Palette palette) {
		this.palette = palette;
	}

	public Dpi getResolution() {
		return resolution;
	}

	public void setResolution(Dpi resolution) {
		this.resolution = resolution;
	}

	public ColorProfile getColorProfile() {
		return colorProfile;
	}

	public void setColorProfile(ColorProfile colorProfile) {
		this.colorProfile = colorProfile;
	}

	/**
	 * @return a new image holding this image's pixels in another format
	 */
	public AtalaImage getChangedPixelFormat(PixelFormat format) {
		return new RowFormatChanger().changePixelFormat(this, format, colorProfile);
	}

	/**
	 * Splits a continuous-tone image into one grey image per requested channel (8 or 16 bits).
	 * @return an array with one place per channel of the format (in storage order); the places of
	 *         channels not requested are null
	 */
	public AtalaImage[] splitChannels(EnumSet<Channels> channels) {
		// Indexed pixels are palette indices, not channel values, so they are refused.
		if (PixelFormatUtilities.isColorMapped(pixelFormat))
			throw new IncompatiblePixelFormatException(pixelFormat.toString());
		int count = PixelFormatUtilities.channelsPerPixel(pixelFormat);
		int bytesPerChannel = PixelFormatUtilities.bitsPerChannel(pixelFormat) / 8;
		int pixelBytes = PixelFormatUtilities.bitsPerPixel(pixelFormat) / 8;
		// Each output keeps the source's channel depth: 16-bit channels give 16-bit grey, and
		// others give 8-bit grey.
		PixelFormat target = bytesPerChannel == 2 ? PixelFormat.PIXEL_16BPP_GRAYSCALE : PixelFormat.PIXEL_8BPP_GRAYSCALE;
		AtalaImage[] result = new AtalaImage[count];
		PixelAccessor in = pixelMemory.acquirePixelAccessor();
		try {
			for (Channels channel : channels) {
				// The channel's ordinal is its position within the pixel, so Channels must list
				// channels in storage order. Ordinals past the format's channel count, such as
				// alpha on a three-channel format, are skipped.
				int c = channel.ordinal();
				if (c >= count)
					continue;
				AtalaImage image = new AtalaImage(width, height, target);
				image.setResolution(resolution);
				PixelAccessor out = image.getPixelMemory().acquirePixelAccessor();
				for (int y = 0; y < height; y++) {
					byte[] src = in.getReadOnlyScanline(y);
					byte[] dst = out.acquireScanline(y);
					// For example, 24-bit BGR has 3 bytes per pixel and 1 per channel, so channel
					// 2 of pixel x is byte 3x + 2, copied to byte x of the output row.
					for (int x = 0; x < width; x++)
						System.arraycopy(src, x * pixelBytes + c * bytesPerChannel, dst, x * bytesPerChannel, bytesPerChannel);
				}
				out.dispose();
				result[c] = image;
			}
		} finally {
			in.dispose();
		}
		return result;
	}

	/**
	 * @return a copy of the pixels as an ARGB (formats with alpha) or RGB BufferedImage
	 */
	public BufferedImage toBufferedImage() {
		// TYPE_INT_RGB drops alpha, so only formats with alpha keep it.
		BufferedImage bi = new BufferedImage(width, height, PixelFormatUtilities.hasAlpha(pixelFormat)
				? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		// One row buffer is reused for every scanline; readRow fills it with ARGB values, given
		// the palette for indexed formats.
		int[] argb = new int[width];
		PixelAccessor in = pixelMemory.acquirePixelAccessor();
		try {
			for (int y = 0; y < height; y++) {
				RowFormatChanger.readRow(in.getReadOnlyScanline(y), width, pixelFormat, palette, argb);
				bi.setRGB(0, y, width, 1, argb, 0, width);
			}
		} finally {
			in.dispose();
		}
		return bi;
	}

	/**
	 * @return a new image of the BufferedImage's pixels: 8- or 16-bit grey for one-band grey images,
	 *         1-bit (two colours), 4-bit (up to 4 bits a pixel) or 8-bit indexed with their palette for
	 *         indexed images without alpha, 32-bit BGRA with alpha, else 24-bit BGR
	 */
	public static AtalaImage fromBufferedImage(BufferedImage bi) {
		int w = bi.getWidth(), h = bi.getHeight();
		PixelFormat format;
		Palette palette = null;
		// Grey types are checked first, so a grey image never takes the indexed or RGB paths.
		boolean gray = bi.getType() == BufferedImage.TYPE_BYTE_GRAY || bi.getType() == BufferedImage.TYPE_USHORT_GRAY;
		if (gray)
			format = bi.getType() == BufferedImage.TYPE_BYTE_GRAY ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_16BPP_GRAYSCALE;
		else if (bi.getColorModel() instanceof IndexColorModel && bi.getColorModel().getPixelSize() <= 8
				&& !bi.getColorModel().hasAlpha()) {
			IndexColorModel icm = (IndexColorModel) bi.getColorModel();
			// A map of two or fewer entries becomes 1 bit even with 8-bit pixels. Otherwise pixel
			// size picks 4 or 8 bits, so 16 entries at 4 bits per pixel give 4-bit indexed.
			format = icm.getMapSize() <= 2 ? PixelFormat.PIXEL_1BPP_INDEXED
					: icm.getPixelSize() <= 4 ? PixelFormat.PIXEL_4BPP_INDEXED : PixelFormat.PIXEL_8BPP_INDEXED;
			// The palette gets the format's full entry count; entries past the map size keep
			// whatever Palette gives new entries.
			palette = new Palette(1 << PixelFormatUtilities.bitsPerPixel(format));
			for (int i = 0; i < icm.getMapSize(); i++)
				palette.setEntry(i, Color.FromARGB(icm.getRGB(i)));
		} else if (bi.getColorModel().hasAlpha())
			format = PixelFormat.PIXEL_32BPP_BGRA;
		else
			format = PixelFormat.PIXEL_24BPP_BGR;
		AtalaImage image = new AtalaImage(w, h, format);
		if (palette != null)
			image.setPalette(palette);
		int[] argb = new int[w];
		int[] samples = new int[w];
		PixelAccessor out = image.getPixelMemory().acquirePixelAccessor();
		try {
			for (int y = 0; y < h; y++) {
				byte[] row = out.acquireScanline(y);
				if (gray) {
					bi.getRaster().getSamples(0, y, w, 1, 0, samples);
					// Samples are stored low byte first: a 16-bit sample 0x1234 gives bytes 0x34
					// then 0x12. With 1 byte per pixel the shift is always 0.
					for (int x = 0, bytes = image.getColorDepth() / 8; x < w * bytes; x++)
						row[x] = (byte) (samples[x / bytes] >> 8 * (x % bytes));
				} else if (palette != null) {
					// Here the raw raster samples are palette indices, packed to the format's bit
					// depth.
					bi.getRaster().getSamples(0, y, w, 1, 0, samples);
					RowFormatChanger.writeIndices(samples, row, w, format);
				} else {
					// getRGB converts any other colour model to default sRGB ARGB before the row
					// is written, with no palette.
					bi.getRGB(0, y, w, 1, argb, 0, w);
					RowFormatChanger.writeRow(argb, row, w, format, null);
				}
			}
		} finally {
			out.dispose();
		}
		return image;
	}

	public boolean isDisposed() {
		return pixelMemory.isDisposed();
	}

	/**
	 * Frees the pixels.
	 */
	@Override
	public void dispose() {
		pixelMemory.dispose();
	}
}
