/*
 * Holds every field of a BMP header, filled in one of two ways. read() parses a file's headers,
 * masks and palette from a stream; the image constructor derives an uncompressed layout with a
 * 40-byte info header from an image. toStream() writes that layout out as file header, info header
 * and palette, all little-endian, and restores the stream's byte order afterwards. The getters,
 * isValid() and convertToPixelFormat() let a reader check the values and pick an image format;
 * resolutions stay in pixels per metre, as the file stores them.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The file header, the info header (core, 40-byte or V4/V5), the bit masks and the palette of a BMP
 * file. Read from a stream by {@link BmpReader}, or made from an image to be written.
 */
public class BmpHeader {
	/**
	 * File header: 2-byte signature, file size, 4 reserved bytes and the data offset.
	 */
	static final int FILE_HEADER_SIZE = 14;
	/**
	 * The plain info header; read() also takes the 12-byte core header and larger V4/V5 headers.
	 */
	static final int INFO_HEADER_SIZE = 40;

	private int signature;
	private int fileSize;
	private int dataOffset;
	private int headerSize;
	private int width;
	private int height;
	private int planes;
	private int bitDepth;
	private int compression;
	private int imageSize;
	private int xResolution;
	private int yResolution;
	private int colorsUsed;
	private int colorsImportant;
	private int[] bitMasks;
	/**
	 * Stays empty for formats with no palette, so toStream writes no palette bytes.
	 */
	private byte[] paletteData = new byte[0];

	BmpHeader() {
	}

	/**
	 * The header of an uncompressed, bottom-up BMP of the image. 8-bit grey images get a grey ramp
	 * palette.
	 */
	public BmpHeader(AtalaImage image) {
		PixelFormat pf = image.getPixelFormat();
		signature = 0x4D42;
		headerSize = INFO_HEADER_SIZE;
		width = image.getWidth();
		height = image.getHeight();
		planes = 1;
		bitDepth = PixelFormatUtilities.bitsPerPixel(pf);
		// Compression stays at its default of 0, so the image size is simply the row stride times
		// the height.
		imageSize = PixelFormatUtilities.rowStride(bitDepth, width) * height;
		Dpi dpi = image.getResolution();
		if (dpi != null) {
			// Converts dots per inch to pixels per metre: 96 dpi gives 96 * 100 / 2.54 = 3779.5,
			// rounded to 3780. A null resolution leaves both at 0.
			xResolution = (int) Math.round(dpi.getX() * 100 / 2.54);
			yResolution = (int) Math.round(dpi.getY() * 100 / 2.54);
		}
		Palette palette = image.getPalette();
		// A grey image has no palette, but an 8-bit BMP needs one, so entry i gets blue, green and
		// red all equal to i and a reserved byte of 0.
		if (pf == PixelFormat.PIXEL_8BPP_GRAYSCALE) {
			paletteData = new byte[256 * 4];
			for (int i = 0; i < 256; i++)
				paletteData[i * 4] = paletteData[i * 4 + 1] = paletteData[i * 4 + 2] = (byte) i;
		} else if (palette != null) {
			// Entries are stored as B, G, R with the fourth byte left 0.
			paletteData = new byte[palette.getColors() * 4];
			for (int i = 0; i < palette.getColors(); i++) {
				Color c = palette.getEntry(i);
				paletteData[i * 4] = (byte) c.getB();
				paletteData[i * 4 + 1] = (byte) c.getG();
				paletteData[i * 4 + 2] = (byte) c.getR();
			}
		}
		// Every palette entry is counted as used.
		colorsUsed = paletteData.length / 4;
		// Pixel data follows the 14-byte file header, the 40-byte info header and the palette: an
		// 8-bit grey image gives 14 + 40 + 1024 = 1078.
		dataOffset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + paletteData.length;
		fileSize = dataOffset + imageSize;
	}

	/**
	 * Reads the headers, masks and palette from the stream's position.
	 */
	void read(ImageInputStream in) throws IOException {
		ByteOrder order = in.getByteOrder();
		// BMP fields are little-endian; the caller's byte order is restored in finally, even if
		// reading fails.
		in.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		try {
			signature = in.readUnsignedShort();
			fileSize = in.readInt();
			// Reserved field, read and discarded.
			in.readInt();
			dataOffset = in.readInt();
			headerSize = in.readInt();
			// 12 is the core header, with 16-bit width and height and no compression, resolution
			// or colour-count fields, which stay 0. Height is read signed, so a negative height
			// still marks a top-down file.
			if (headerSize == 12) {
				width = in.readUnsignedShort();
				height = in.readShort();
				planes = in.readUnsignedShort();
				bitDepth = in.readUnsignedShort();
			} else {
				width = in.readInt();
				height = in.readInt();
				planes = in.readUnsignedShort();
				bitDepth = in.readUnsignedShort();
				compression = in.readInt();
				imageSize = in.readInt();
				xResolution = in.readInt();
				yResolution = in.readInt();
				colorsUsed = in.readInt();
				colorsImportant = in.readInt();
				// Masks sit inside V4/V5 headers, right after the 40-byte part; for a 40-byte
				// header with compression 3 they follow the header.
				if (compression == 3 || headerSize > INFO_HEADER_SIZE)
					bitMasks = new int[] { in.readInt(), in.readInt(), in.readInt() };
				// Skips the rest of a larger header: a 108-byte V4 header skips 108 - 40 - 12 = 56
				// bytes and a 124-byte V5 header skips 72; a 40-byte header skips nothing.
				in.skipBytes(headerSize - INFO_HEADER_SIZE - (headerSize > INFO_HEADER_SIZE ? 12 : 0));
			}
			// Only depths up to 8 bits read a palette here; other depths keep the empty array.
			if (bitDepth <= 8) {
				// colorsUsed counts only when it is between 1 and 2^bitDepth - 1. An 8-bit file
				// with 0 gives 256 entries; with 16 it gives 16.
				int entries = colorsUsed > 0 && colorsUsed < (1 << bitDepth) ? colorsUsed : 1 << bitDepth;
				paletteData = new byte[entries * 4];
				for (int i = 0; i < entries; i++)
					in.readFully(paletteData, i * 4, headerSize == 12 ? 3 : 4);
			}
		} finally {
			in.setByteOrder(order);
		}
	}

	/**
	 * Writes the file header, the 40-byte info header and the palette.
	 */
	public void toStream(ImageOutputStream out) throws IOException {
		ByteOrder order = out.getByteOrder();
		out.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		try {
			out.writeShort(signature);
			out.writeInt(fileSize);
			out.writeInt(0);
			out.writeInt(dataOffset);
			// Always writes the 40-byte header size, whatever headerSize holds; no masks are
			// written.
			out.writeInt(INFO_HEADER_SIZE);
			out.writeInt(width);
			out.writeInt(height);
			out.writeShort(planes);
			out.writeShort(bitDepth);
			out.writeInt(compression);
			out.writeInt(imageSize);
			out.writeInt(xResolution);
			out.writeInt(yResolution);
			out.writeInt(colorsUsed);
			out.writeInt(colorsImportant);
			out.write(paletteData);
		} finally {
			out.setByteOrder(order);
		}
	}

	public boolean isValid() {
		// Height 0 is rejected and a negative height is allowed for top-down rows; only widths
		// above 0 pass.
		if (signature != 0x4D42 || planes != 1 || width <= 0 || height == 0)
			return false;
		// Accepted pairs: 1 and 24 bits uncompressed only, 4 bits also with compression 2, 8 bits
		// also with 1, 16 and 32 bits also with bit fields (3). Other depths fail.
		switch (bitDepth) {
		case 1:
		case 24:
			return compression == 0;
		case 4:
			return compression == 0 || compression == 2;
		case 8:
			return compression == 0 || compression == 1;
		case 16:
		case 32:
			return compression == 0 || compression == 3;
		default:
			return false;
		}
	}

	public PixelFormat convertToPixelFormat() {
		switch (bitDepth) {
		// 16-bit pixels map to 24-bit BGR, the layout ShortScanlineReader writes.
		case 16:
			return PixelFormat.PIXEL_24BPP_BGR;
		default:
			return PixelFormatUtilities.pixelFormatFromBitsPerPixel(bitDepth);
		}
	}

	public int getWidth() {
		return width;
	}

	/**
	 * @return the height; negative for a top-down file
	 */
	public int getHeight() {
		return height;
	}

	public int getBitDepth() {
		return bitDepth;
	}

	public int getDataOffset() {
		return dataOffset;
	}

	/** @return pixels per metre */
	public int getXResolution() {
		return xResolution;
	}

	/** @return pixels per metre */
	public int getYResolution() {
		return yResolution;
	}

	/** @return the palette, 4 bytes per entry: B, G, R, reserved */
	public byte[] getPaletteData() {
		return paletteData;
	}

	public int getCompressionCode() {
		return compression;
	}

	/** @return the red, green and blue masks of a bit-field file, else null */
	public int[] getBitMasks() {
		// Masks read from a V4/V5 header are hidden unless compression is 3, so only bit-field
		// files have their pixels remapped.
		return compression == 3 ? bitMasks : null;
	}

	/** @return the gamma stored in the header: none is stored, 0 */
	public double getGamma() {
		return 0;
	}
}
