/*
 * Copies a JPEG from one stream to another, filtering segments by marker. Header segments are read
 * whole and either rewritten or dropped. Once the scan header is written, copyScan streams the
 * remaining bytes unchanged through the end marker.
 */
package com.ixleza.imaging.codec;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * JPEG file operations.
 */
public class JpegEncoder {

	/**
	 * Copies the JPEG at the stream's position, segment by segment, up to its end marker. The segments a decoder
	 * needs (tables, frame, scans) and the JFIF (APP0) and Adobe (APP14) segments are kept; the other application
	 * segments (Exif, ICC, XMP ...) and comments are left out. The coded data is copied as it is.
	 */
	public static void copyJpegWithNewMarkers(ImageInputStream source, ImageOutputStream dest) throws IOException {
		if (source.readUnsignedShort() != 0xFFD8)
			throw new CodecException("not a JPEG");
		dest.writeShort(0xFFD8);
		while (true) {
			int marker = source.readUnsignedByte();
			if (marker != 0xFF)
				throw new CodecException("no marker");
			// Extra FF bytes before a marker code are fill bytes and are skipped.
			while (marker == 0xFF)
				marker = source.readUnsignedByte();
			if (marker == 0xD9) {
				dest.writeShort(0xFFD9);
				return;
			}
			int length = source.readUnsignedShort();
			byte[] segment = new byte[length - 2];
			source.readFully(segment);
			// E0 (JFIF) and DB (tables) are kept, E1 and E2 are dropped, EE (Adobe) is kept, and
			// FE (comment) is dropped below.
			boolean keep = marker < 0xE1 || marker > 0xEF || marker == 0xEE;
			if (marker == 0xFE)
				keep = false;
			if (keep) {
				dest.writeByte(0xFF);
				dest.writeByte(marker);
				dest.writeShort(length);
				dest.write(segment);
			}
			// Coded data after the scan header has no segment lengths, so copying switches to byte
			// by byte.
			if (marker == 0xDA) {
				copyScan(source, dest);
				return;
			}
		}
	}

	/** Copies the coded data after a scan header, and what follows, through the end marker. */
	private static void copyScan(ImageInputStream source, ImageOutputStream dest) throws IOException {
		boolean afterFF = false;
		while (true) {
			int b = source.read();
			if (b < 0)
				throw new EOFException();
			dest.write(b);
			// Stops at the first FF D9 pair; stuffed FF 00 bytes and restart markers are copied
			// through unchanged.
			if (afterFF && b == 0xD9)
				return;
			afterFF = b == 0xFF;
		}
	}
}
