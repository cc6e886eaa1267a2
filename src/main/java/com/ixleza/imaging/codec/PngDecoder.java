/*
 * Reads the chunks into a Png record, inflates the concatenated IDAT bytes and undoes the per-row
 * filters pass by pass. Interlaced passes are scattered into full rows, and each row is then fed
 * as a ScanlineEvent to a PngScanlineConverter. getImageInfo uses the same chunk reader but stops
 * at the first IDAT. The static copy, unpack and convert helpers reshape one raw row into the
 * target layout, flipping 16-bit samples from big-endian to little-endian.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.png.PngColorType;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads PNG images: the chunks, the inflated and unfiltered rows (Adam7 interlacing undone), each
 * row handed to a {@link PngScanlineConverter} that writes it into the image. Grey of 2 and 4 bits
 * becomes 8-bit grey, 2-bit indexed becomes 4-bit indexed, 16-bit grey with alpha and RGBA become
 * 64-bit BGRA.
 */
public class PngDecoder extends ImageDecoder {
	private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
	/**
	 * Each row is one interlace pass: start column, start row, column step, row step.
	 */
	private static final int[][] ADAM7 = { { 0, 0, 8, 8 }, { 4, 0, 8, 8 }, { 0, 4, 4, 8 }, { 2, 0, 4, 4 },
			{ 0, 2, 2, 4 }, { 1, 0, 2, 2 }, { 0, 1, 1, 2 } };

	/** The chunks of one file that the decoder uses. */
	private static final class Png {
		int width, height, bitDepth, interlace;
		PngColorType colorType;
		byte[] palette;
		byte[] transparency;
		Dpi dpi;
		ByteArrayOutputStream data = new ByteArrayOutputStream();

		/**
		 * For example, 8-bit RGBA gives 32 bits and 2-bit indexed gives 2.
		 */
		int bitsPerPixel() {
			return bitDepth * colorType.getChannels();
		}

		int bytesPerPixel() {
			// Byte distance the filters use to find the left neighbour; sub-byte pixels use 1.
			return Math.max(1, bitsPerPixel() / 8);
		}

		PixelFormat pixelFormat() {
			switch (bitDepth) {
			// Bit depth 1 maps to 1-bit indexed whatever the colour type.
			case 1:
				return PixelFormat.PIXEL_1BPP_INDEXED;
			case 2:
				return colorType == PngColorType.GRAY ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_4BPP_INDEXED;
			case 4:
				return colorType == PngColorType.GRAY ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_4BPP_INDEXED;
			case 8:
				switch (colorType) {
				case GRAY:
					return PixelFormat.PIXEL_8BPP_GRAYSCALE;
				case INDEXED:
					return PixelFormat.PIXEL_8BPP_INDEXED;
				case RGB:
					return PixelFormat.PIXEL_24BPP_BGR;
				case GRAYALPHA:
					return PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA;
				default:
					return PixelFormat.PIXEL_32BPP_BGRA;
				}
			default:
				switch (colorType) {
				case GRAY:
					return PixelFormat.PIXEL_16BPP_GRAYSCALE;
				case RGB:
					return PixelFormat.PIXEL_48BPP_BGR;
				default:
					// Both 16-bit grey with alpha and 16-bit RGBA land here.
					return PixelFormat.PIXEL_64BPP_BGRA;
				}
			}
		}
	}

	@Override
	public boolean isValidFormat(ImageInputStream source) throws IOException {
		return startsWith(source, SIGNATURE);
	}

	@Override
	public ImageInfo getImageInfo(ImageInputStream source) throws IOException {
		// false stops before the first IDAT once IHDR is known, so no pixel data is read.
		Png png = readChunks(source, false);
		return new ImageInfo(new Dimension(png.width, png.height), png.bitsPerPixel(), png.dpi, png.pixelFormat());
	}

	@Override
	public AtalaImage read(ImageInputStream source, ProgressEventHandler progress) throws IOException {
		Png png = readChunks(source, true);
		AtalaImage image = new AtalaImage(png.width, png.height, png.pixelFormat());
		image.setResolution(png.dpi);
		// A palette is built only when the image format has one and the file is indexed or carries
		// PLTE; its size follows the image's own palette.
		if (image.getPalette() != null && (png.colorType == PngColorType.INDEXED || png.palette != null))
			image.setPalette(palette(png, image.getPalette().getColors()));
		// All rows are unfiltered before any is written, so the whole raw image is held in memory
		// once more.
		byte[][] rows = unfilterAll(png);
		PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
		try {
			PngScanlineConverter converter = new PngScanlineConverter(this, accessor, png.bitDepth, png.bytesPerPixel(), png.colorType);
			for (int y = 0; y < png.height; y++) {
				converter.scanlineEventOccurred(new ScanlineEvent(this, y, rows[y]));
				// A true return from the callback stops reading; rows not yet reached are left as
				// the new image holds them.
				if (progress != null && progress.progressChanged(this, y + 1, png.height))
					break;
			}
		} finally {
			accessor.dispose();
		}
		return image;
	}

	private static Palette palette(Png png, int size) {
		Palette p = new Palette(size);
		// Uses at most as many entries as both the PLTE holds and the palette has room for; the
		// rest stay opaque black from Palette(int).
		int entries = png.palette == null ? 0 : Math.min(size, png.palette.length / 3);
		for (int i = 0; i < entries; i++) {
			// tRNS gives a per-entry alpha; entries past its end are opaque.
			int a = png.transparency != null && i < png.transparency.length ? png.transparency[i] & 0xFF : 255;
			p.setEntry(i, new Color(a, png.palette[3 * i], png.palette[3 * i + 1], png.palette[3 * i + 2]));
		}
		return p;
	}

	private static Png readChunks(ImageInputStream in, boolean withData) throws IOException {
		byte[] sig = new byte[8];
		// The signature is only read past here; isValidFormat is what compares it.
		in.readFully(sig);
		Png png = new Png();
		while (true) {
			int length = in.readInt();
			byte[] type = new byte[4];
			in.readFully(type);
			String name = new String(type, "ISO-8859-1");
			// Stops before reading the IDAT body, leaving the stream inside that chunk.
			if (name.equals("IDAT") && !withData && png.colorType != null)
				break;
			byte[] body = new byte[length];
			in.readFully(body);
			// The CRC is read past without being checked.
			in.readInt();
			if (name.equals("IHDR")) {
				png.width = readInt(body, 0);
				png.height = readInt(body, 4);
				// IHDR bytes 8, 9 and 12 hold the bit depth, colour type and interlace method.
				png.bitDepth = body[8];
				png.colorType = PngColorType.fromCode(body[9]);
				png.interlace = body[12];
				if (png.colorType == null)
					throw new CodecException("PNG colour type " + body[9]);
			} else if (name.equals("PLTE")) {
				png.palette = body;
			} else if (name.equals("tRNS")) {
				png.transparency = body;
			} else if (name.equals("pHYs") && body[8] == 1) {
				// Unit 1 is per metre: 2835 gives 2835 * 0.0254 = 72.009 dpi.
				png.dpi = new Dpi(readInt(body, 0) * 0.0254, readInt(body, 4) * 0.0254, ResolutionUnit.DOTS_PER_INCH);
			} else if (name.equals("IDAT")) {
				// IDAT bodies are appended in order, since one zlib stream may span several
				// chunks.
				png.data.write(body);
			} else if (name.equals("IEND")) {
				break;
			}
		}
		if (png.colorType == null)
			throw new CodecException("PNG without IHDR");
		if (png.dpi == null)
			png.dpi = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
		return png;
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	private static byte[] inflate(byte[] data) throws CodecException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// No output while the inflater needs input or a dictionary means the input is
				// exhausted, so the loop ends with what it has.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new CodecException(e.getMessage(), e);
		} finally {
			// Releases the native zlib resources in every case.
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * @return the unfiltered rows of the whole image, as a non-interlaced PNG stores them
	 */
	private static byte[][] unfilterAll(Png png) throws CodecException {
		byte[] data = inflate(png.data.toByteArray());
		int bits = png.bitsPerPixel();
		// Ceiling of width times bits over 8: width 10 at 1 bit gives 2 bytes.
		int rowBytes = (png.width * bits + 7) / 8;
		byte[][] rows = new byte[png.height][rowBytes];
		// One-element array used as a cursor that unfilterPass advances across passes.
		int[] offset = { 0 };
		if (png.interlace == 0) {
			unfilterPass(data, offset, rows, png.width, png.height, bits, png.bytesPerPixel());
			return rows;
		}
		for (int[] pass : ADAM7) {
			// Pixels across in this pass: width 10 with pass {4,0,8,8} gives (10-4+7)/8 = 1,
			// column 4 only.
			int w = (png.width - pass[0] + pass[2] - 1) / pass[2];
			int h = (png.height - pass[1] + pass[3] - 1) / pass[3];
			// Empty passes have no bytes in the stream and are skipped.
			if (w <= 0 || h <= 0)
				continue;
			byte[][] sub = new byte[h][(w * bits + 7) / 8];
			unfilterPass(data, offset, sub, w, h, bits, png.bytesPerPixel());
			// Pass pixel (i, j) goes to column x0 + i*dx and row y0 + j*dy of the full image.
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++)
					copyPixel(sub[j], i, rows[pass[1] + j * pass[3]], pass[0] + i * pass[2], bits);
		}
		return rows;
	}

	private static void copyPixel(byte[] src, int si, byte[] dst, int di, int bits) {
		if (bits >= 8) {
			System.arraycopy(src, si * bits / 8, dst, di * bits / 8, bits / 8);
			return;
		}
		int perByte = 8 / bits, mask = (1 << bits) - 1;
		// Sub-byte pixels are packed from the high bit: at 2 bits, pixel 5 sits in byte 1 at shift
		// 8 - 2*2 = 4.
		int v = (src[si / perByte] >> (8 - bits * (si % perByte + 1))) & mask;
		int shift = 8 - bits * (di % perByte + 1);
		// Only the target pixel's bits are replaced.
		dst[di / perByte] = (byte) ((dst[di / perByte] & ~(mask << shift)) | (v << shift));
	}

	private static void unfilterPass(byte[] data, int[] offset, byte[][] rows, int w, int h, int bits, int bpp)
			throws CodecException {
		int rowBytes = (w * bits + 7) / 8;
		// The row above the first row counts as all zeros.
		byte[] prior = new byte[rowBytes];
		for (int y = 0; y < h; y++) {
			// Each row needs a filter byte plus its data bytes.
			if (offset[0] + 1 + rowBytes > data.length)
				throw new CodecException("PNG data too short");
			// The filter byte is signed, so values of 128 and above reach the default case and
			// throw.
			int filter = data[offset[0]++];
			byte[] row = rows[y];
			System.arraycopy(data, offset[0], row, 0, rowBytes);
			offset[0] += rowBytes;
			for (int i = 0; i < rowBytes; i++) {
				// a is the byte bpp to the left (already unfiltered), b the byte above, c the one
				// above-left; off the left edge they are 0.
				int a = i >= bpp ? row[i - bpp] & 0xFF : 0;
				int b = prior[i] & 0xFF;
				int c = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int add;
				switch (filter) {
				case 0:
					add = 0;
					break;
				case 1:
					add = a;
					break;
				case 2:
					add = b;
					break;
				case 3:
					// The sum is formed in int, so it cannot wrap before halving.
					add = (a + b) >> 1;
					break;
				case 4:
					int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
					// Paeth: picks whichever of a, b and c is closest to a + b - c, with ties
					// going to a, then b.
					add = pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
					break;
				default:
					throw new CodecException("PNG filter " + filter);
				}
				// The byte cast makes the sum wrap modulo 256.
				row[i] = (byte) (row[i] + add);
			}
			// The unfiltered row becomes the prior row for the next one.
			prior = row;
		}
	}

	/** Copies a row; 3-byte (RGB) pixels are turned to B, G, R. */
	static void copyScanline(byte[] src, byte[] dst, int bpp) {
		if (bpp != 3) {
			// Any pixel size other than 3 bytes is copied unchanged, up to the shorter length.
			System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
			return;
		}
		for (int i = 0; i + 2 < src.length; i += 3) {
			dst[i] = src[i + 2];
			dst[i + 1] = src[i + 1];
			dst[i + 2] = src[i];
		}
	}

	private static void unpackGray(byte[] src, byte[] dst, int bits, int scale) {
		int perByte = 8 / bits, mask = (1 << bits) - 1;
		// Stops at whichever row ends first; a value v becomes v * scale.
		for (int x = 0; x < dst.length && x / perByte < src.length; x++)
			dst[x] = (byte) (((src[x / perByte] >> (8 - bits * (x % perByte + 1))) & mask) * scale);
	}

	/** 2-bit grey to 8-bit grey. */
	static void unpack2BitGray(byte[] src, byte[] dst, int bpp) {
		// 85 stretches 0..3 to 0..255: 2 becomes 170.
		unpackGray(src, dst, 2, 85);
	}

	/** 4-bit grey to 8-bit grey. */
	static void unpack4BitGray(byte[] src, byte[] dst, int bpp) {
		// 17 stretches 0..15 to 0..255: 15 becomes 255.
		unpackGray(src, dst, 4, 17);
	}

	/** 2-bit indices to 4-bit indices. */
	static void unpack2BitIndexed(byte[] src, byte[] dst, int bpp) {
		for (int i = 0; i < src.length; i++) {
			// Each byte holds four indices and yields two bytes of two nibbles: 0xD2 (3, 1, 0, 2)
			// gives 0x31 and 0x02.
			int v = src[i] & 0xFF;
			if (2 * i < dst.length)
				dst[2 * i] = (byte) ((v >> 6) << 4 | ((v >> 4) & 3));
			if (2 * i + 1 < dst.length)
				dst[2 * i + 1] = (byte) (((v >> 2) & 3) << 4 | (v & 3));
		}
	}

	/** Grey, alpha pairs: stored as they come. */
	static void convert8BitGrayAlpha(byte[] src, byte[] dst, int bpp) {
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	/** R, G, B, A to B, G, R, A. */
	static void convert8BitRgba(byte[] src, byte[] dst, int bpp) {
		for (int i = 0; i + 3 < src.length; i += 4) {
			// Swaps R and B in each four-byte pixel; alpha keeps its place.
			dst[i] = src[i + 2];
			dst[i + 1] = src[i + 1];
			dst[i + 2] = src[i];
			dst[i + 3] = src[i + 3];
		}
	}

	/** Big-endian 16-bit grey to little-endian. */
	static void convert16BitGray(byte[] src, byte[] dst, int bpp) {
		for (int i = 0; i + 1 < src.length; i += 2) {
			dst[i] = src[i + 1];
			dst[i + 1] = src[i];
		}
	}

	/** Big-endian 16-bit R, G, B to little-endian B, G, R. */
	static void convert16BitRgb(byte[] src, byte[] dst, int bpp) {
		for (int i = 0; i + 5 < src.length; i += 6)
			for (int c = 0; c < 3; c++) {
				// Source R, G and B sit big-endian at offsets 0, 2 and 4; for c = 0 (B) the target
				// gets source bytes 5 and then 4.
				dst[i + 2 * c] = src[i + 4 - 2 * c + 1];
				dst[i + 2 * c + 1] = src[i + 4 - 2 * c];
			}
	}

	/** Big-endian 16-bit grey, alpha to little-endian B, G, R, A (grey in the three colours). */
	static void convert16BitGrayAlpha(byte[] src, byte[] dst, int bpp) {
		for (int i = 0, o = 0; i + 3 < src.length; i += 4, o += 8) {
			for (int c = 0; c < 3; c++) {
				// The grey sample is written three times, as B, G and R; an output pixel takes 8
				// bytes against 4 in, hence the separate index o.
				dst[o + 2 * c] = src[i + 1];
				dst[o + 2 * c + 1] = src[i];
			}
			dst[o + 6] = src[i + 3];
			dst[o + 7] = src[i + 2];
		}
	}

	/** Big-endian 16-bit R, G, B, A to little-endian B, G, R, A. */
	static void convert16BitRgba(byte[] src, byte[] dst, int bpp) {
		for (int i = 0; i + 7 < src.length; i += 8) {
			for (int c = 0; c < 3; c++) {
				dst[i + 2 * c] = src[i + 4 - 2 * c + 1];
				dst[i + 2 * c + 1] = src[i + 4 - 2 * c];
			}
			// Alpha bytes are swapped like the colours.
			dst[i + 6] = src[i + 7];
			dst[i + 7] = src[i + 6];
		}
	}
}
