/*
 * Immutable record of one format's bits per pixel, channel count, bits per channel and a flags
 * word; the public fields are set only by the constructor.
 */
package com.ixleza.imaging;

/**
 * The facts of one pixel format.
 */
public final class PixelFormatInfo {
	public final int BitsPerPixel;
	public final int ChannelsPerPixel;
	public final int BitsPerChannel;
	public final int Flags;

	public PixelFormatInfo(int bitsPerPixel, int channelsPerPixel, int bitsPerChannel, int flags) {
		this.BitsPerPixel = bitsPerPixel;
		this.ChannelsPerPixel = channelsPerPixel;
		this.BitsPerChannel = bitsPerChannel;
		this.Flags = flags;
	}
}
