/*
 * Reads a profile header from an image input stream and checks it, keeping the header and a
 * failure message for the caller to fetch afterwards. parse drives the work: it clears the
 * message, builds the header, then runs the header checks, so getHeader and getLastError reflect
 * only the latest call. Two static helpers unpack a 32-bit tag into four characters and read a
 * six-field timestamp.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;
import org.joda.time.IllegalFieldValueException;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeStreamReader;

@AtalaInternal
public class IccProfileParser {
	private IccHeader header;
	private String lastError;

	public boolean parse(ImageInputStream stream) throws IOException {
		// Clearing first stops a message from an earlier failed call from lingering after this
		// one.
		reset();

		header = IccHeader.fromStream(stream);
		// if no header was read in, that's a problem
		if (header == null) {
			lastError = strings[4];
			return false;
		}

		// The one-element array acts as an out parameter, so validateHeader can return a message
		// alongside its boolean.
		String[] error = new String[1];
		error[0] = "";

		if (!validateHeader(error)) {
			lastError = error[0];
			return false;
		}

		// assume the profile was read correctly
		return true;
	}

	private void reset() {
		lastError = "";
		header = null;
	}

	/**
	 * This is an exact, case-sensitive linear match, and type must not be null because equals is
	 * called on it.
	 */
	private static boolean isSupportedDeviceClass(String type) {
		for (String item : supportedDeviceClasses) {
			if (type.equals(item)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The checks run in a fixed order, and the first one that fails decides the result and its
	 * message.
	 */
	private boolean validateHeader(String[] error) {
		if (header == null) {
			error[0] = strings[1];
			return false;
		}

		// an unsupported device class fails without an error message
		if (!isSupportedDeviceClass(header.deviceClass)) {
			return false;
		}

		if (!header.magic.equals(strings[3])) {
			error[0] = strings[2] + header.magic;
			return false;
		}

		// Only the low 16 bits are compared, so 0 to 3 pass: 0x00010002 masks to 2 and passes,
		// while 4 fails and its full value goes into the message.
		if ((header.renderingIntent & 0xFFFF) > 3) {
			error[0] = strings[0] + header.renderingIntent;
			return false;
		}

		return true;
	}

	public final IccHeader getHeader() {
		return header;
	}

	public final String getLastError() {
		return lastError;
	}

	/**
	 * Unpacks the tag with the most significant byte first, so 0x41424344 gives "ABCD".
	 */
	public static String stringFromTag(int tag) {
		char[] bytes = new char[4];

		bytes[3] = (char) (tag & 0xFF);
		bytes[2] = (char) ((tag >> 8) & 0xFF);
		bytes[1] = (char) ((tag >> 16) & 0xFF);
		bytes[0] = (char) ((tag >> 24) & 0xFF);

		return new String(bytes, 0, bytes.length);

	}

	/**
	 * Reads six consecutive shorts as year, month, day, hour, minute and second, and sets date[0]
	 * to the epoch instant first so that any false return still leaves that value there.
	 */
	public static boolean readDate(ImageInputStream stream, DateTime[] date) throws IOException {
		date[0] = new DateTime(0L);
		short[] value = new short[1];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short year = value[0];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short month = value[0];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short day = value[0];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short hour = value[0];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short minute = value[0];

		if (!TrueTypeStreamReader.read(stream, value)) {
			return false;
		}
		short second = value[0];

		// Out-of-range fields such as month 13 make Joda-Time throw, which is reported as false
		// with date[0] still at the epoch.
		try {
			date[0] = new DateTime(year, month, day, hour, minute, second);
		} catch (IllegalFieldValueException e) {
			return false;
		}

		return true;
	}

	// strings are stored masked with a rotating five-step XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		// The key index cycles by position modulo five, so character 7 uses the case-2 key, and
		// applying the same key twice restores the input.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 10;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 50;
				break;
			case 3:
				mask = 98;
				break;
			default:
				mask = 110;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Built once at class load, and read elsewhere by fixed index, so the entries must keep their
	 * order.
	 */
	private static final String[] strings = { decode(""), decode(""), decode(""), decode(""), decode("") };

	private static final String[] supportedDeviceClasses = { decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode("") };
}
