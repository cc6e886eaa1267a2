/*
 * Serializes an ICC-based color space for a PDF image. The profile bytes become the body of a
 * stream object, and that stream's dictionary carries the component count and an alternate color
 * space. toStream writes a leading name and then a reference to that stream. The output is wrapped
 * in reference-definition begin and end markers only when the document writer holds a reference to
 * this object, and an IOException is rethrown as a PdfException.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ObjectSerializer;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ObjectReference;

import java.io.IOException;

class IccProfileStream extends ObjectSerializer {
	ColorProfile colorProfile;
	/**
	 * Written as-is into the stream dictionary; the constructor does not check it against the
	 * profile's color space.
	 */
	int componentCount;
	/**
	 * Stored in the stream dictionary under the key held in slot 0 of messages.
	 */
	ColorSpaceType alternate;
	final PdfImage owner;
	/**
	 * Slot 0 is the dictionary key for the alternate space, slot 1 is the name written before the
	 * stream reference, and slot 2 is the prefix of the write-failure message.
	 */
	private static final String[] messages;

	// Decodes the message strings once at class load.
	static {
		String[] decoded = new String[3];
		String[] target = decoded;
		int slot = 0;
		String encoded = "";
		int next = -1;
		// Each pass of this loop stores one string into the current slot, then picks the next slot
		// and branch through `next`, so slots fill in the order 0, 1, 2 before the array is
		// published.
		outer: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						// Each character is XORed with one of five keys, chosen by its position
						// modulo 5.
						switch (pos % 5) {
						case 0:
							key = 82;
							break;
						case 1:
							key = 95;
							break;
						case 2:
							key = 115;
							break;
						case 3:
							key = 68;
							break;
						default:
							key = 80;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= pos) {
					String value = new String(buffer).intern();
					switch (current) {
					case 0:
						target[slot] = value;
						target = decoded;
						slot = 2;
						encoded = "";
						next = 1;
						continue outer;
					case 1:
						target[slot] = value;
						messages = decoded;
						break outer;
					default:
						target[slot] = value;
						target = decoded;
						slot = 1;
						encoded = "";
						next = 0;
						continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public IccProfileStream(PdfImage owner, ColorProfile colorProfile_, ColorSpaceType alternate_,
						int colorComponents_) {
		super();
		this.owner = owner;
		colorProfile = colorProfile_;
		alternate = alternate_;
		componentCount = colorComponents_;
	}

	public void toStream(ObjectReference stream, PdfDocumentWriter encoder) {
		try {
			// The whole profile is held in a memory-backed input stream, which becomes the body of
			// the PDF stream object.
			ByteArrayImageInputStream imageStream = new ByteArrayImageInputStream(colorProfile.getProfileBytes());
			PdfStream dict = new PdfStream(imageStream);
			dict.getExtraEntries().put("", new PdfNumber(componentCount));
			dict.getExtraEntries().put(messages[0], alternate);
			// The begin marker and the matching end marker below run under the same check, so both
			// are written or neither is.
			if (encoder.hasReference(this)) {
				writeReferenceDefinitionBegin(this, stream, encoder);
			}

			encoder.getWriter().println("");
			encoder.getWriter().indent();

			writeName(messages[1], stream, encoder);
			writeReferencedObject(dict, stream, encoder);

			// printlnExdent undoes the indent opened before the name was written.
			encoder.getWriter().printlnExdent("");
			if (encoder.hasReference(this)) {
				writeReferenceDefinitionEnd(this, stream, encoder);
			}
		}
		catch (IOException x) {
			// Any read or write IOException becomes an unchecked PdfException, with the cause's
			// message appended to the prefix.
			throw new PdfException(messages[2] + x.getMessage());
		}
	}

	public final ColorSpaceType getAlternate() {
		return alternate;
	}

	public final ColorProfile getColorProfile() {
		return colorProfile;
	}

}
