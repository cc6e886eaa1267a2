/*
 * Reads three fields from an ICC profile header at fixed offsets and leaves the stream 128 bytes
 * further on, ready for what follows.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 128-byte header of an ICC profile: device class, magic number ('acsp') and rendering intent.
 */
public class IccHeader {
	public String deviceClass;
	public String magic;
	public int renderingIntent;

	/**
	 * Reads the header from the stream's position; null if the stream ends first.
	 */
	public static IccHeader fromStream(ImageInputStream stream) throws IOException {
		try {
			IccHeader header = new IccHeader();
			// Offsets: device class at 12, magic at 36 and intent at 64; the final skip of 60
			// reaches 128.
			stream.skipBytes(12);
			header.deviceClass = IccProfileParser.stringFromTag(stream.readInt());
			stream.skipBytes(20);
			header.magic = IccProfileParser.stringFromTag(stream.readInt());
			stream.skipBytes(24);
			header.renderingIntent = stream.readInt();
			stream.skipBytes(60);
			return header;
		}
		catch (EOFException e) {
			// A short header gives null, with the stream left wherever reading stopped.
			return null;
		}
	}
}
