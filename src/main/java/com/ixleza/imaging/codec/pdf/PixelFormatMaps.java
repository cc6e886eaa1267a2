package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.CompressionType;

/**
 * The case numbers PdfImage's switches take for pixel formats, compressions and colour spaces (0: none of its cases).
 */
final class PixelFormatMaps {
	static final int[] pixelFormats = new int[PixelFormat.values().length];
	static final int[] compressions = new int[CompressionType.values().length];
	static final int[] colorSpaces = new int[ColorSpaceType.values().length];

	static {
		pixelFormats[PixelFormat.PIXEL_1BPP_INDEXED.ordinal()] = 1;
		pixelFormats[PixelFormat.PIXEL_16BPP_GRAYSCALE.ordinal()] = 2;
		pixelFormats[PixelFormat.PIXEL_48BPP_BGR.ordinal()] = 6;
		pixelFormats[PixelFormat.PIXEL_24BPP_BGR.ordinal()] = 8;
		pixelFormats[PixelFormat.PIXEL_32BPP_CMYK.ordinal()] = 9;
		pixelFormats[PixelFormat.PIXEL_8BPP_GRAYSCALE.ordinal()] = 10;
		pixelFormats[PixelFormat.PIXEL_8BPP_INDEXED.ordinal()] = 11;
		pixelFormats[PixelFormat.PIXEL_4BPP_INDEXED.ordinal()] = 12;
		compressions[CompressionType.NONE.ordinal()] = 1;
		compressions[CompressionType.CCITT_GROUP_4.ordinal()] = 2;
		compressions[CompressionType.FLATE.ordinal()] = 3;
		compressions[CompressionType.DCT.ordinal()] = 4;
		compressions[CompressionType.LZW.ordinal()] = 5;
		compressions[CompressionType.RUN_LENGTH.ordinal()] = 6;
		compressions[CompressionType.JBIG2.ordinal()] = 7;
		compressions[CompressionType.JPX.ordinal()] = 8;
		colorSpaces[ColorSpaceType.DEVICE_GRAY.ordinal()] = 1;
		colorSpaces[ColorSpaceType.DEVICE_RGB.ordinal()] = 2;
		colorSpaces[ColorSpaceType.DEVICE_CMYK.ordinal()] = 3;
		colorSpaces[ColorSpaceType.INDEXED.ordinal()] = 4;
	}

	private PixelFormatMaps() {
	}
}
