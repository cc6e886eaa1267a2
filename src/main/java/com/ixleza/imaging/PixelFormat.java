/*
 * Names each pixel layout; the format changer and the codecs switch on these constants to choose
 * the byte offsets of every pixel.
 */
package com.ixleza.imaging;

/**
 * The layouts of pixel data an image can hold. Multi-byte channels are stored low byte first,
 * colour channels in B, G, R (, A) order, CMYK as C, M, Y, K; bits of packed formats from the most
 * significant bit on.
 */
public enum PixelFormat {
	PIXEL_1BPP_INDEXED,
	PIXEL_4BPP_INDEXED,
	PIXEL_8BPP_INDEXED,
	PIXEL_8BPP_GRAYSCALE,
	PIXEL_16BPP_GRAYSCALE,
	PIXEL_16BPP_GRAYSCALE_ALPHA,
	PIXEL_24BPP_BGR,
	PIXEL_32BPP_BGR,
	PIXEL_32BPP_BGRA,
	PIXEL_32BPP_CMYK,
	PIXEL_48BPP_BGR,
	PIXEL_64BPP_BGRA
}
