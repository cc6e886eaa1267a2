/*
 * Writes an indexed (palette) color space for a PDF image as a sequence of values: a leading name,
 * the base color space, the highest palette index and the raw palette bytes. When an ICC profile
 * stream has been set, the base is a reference to that stream; otherwise a fixed name is written.
 * The profile's color space also fixes how many bytes each palette entry takes: gray gives 1, RGB
 * gives 3 and CMYK gives 4. With no profile, 3 bytes per entry are used. setIccProfile therefore
 * has to be called before toStream, because it changes both the base and the byte layout.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.colormanagement.support.ColorSpace;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ObjectWriteOptions;
import com.ixleza.pdfdoc.midlevel.ObjectSerializer;
import com.ixleza.pdfdoc.midlevel.RawBytes;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ObjectReference;

import java.io.IOException;

class PaletteColorSpace extends ObjectSerializer {
	// This holds an indexed colors array
	Palette palette;
	IccProfileStream iccProfile;
	final PdfImage owner;
	/**
	 * Slots 0 and 4 prefix unsupported-color-space errors, slot 1 is the
	 * unexpected-component-count error, slot 3 prefixes the write-failure message, slot 5 is the
	 * leading name and slot 7 is the base name used when no profile is set.
	 */
	private static final String[] messages;

	// Decodes the message strings once at class load.
	static {
		String[] decoded = new String[9];
		String[] target = decoded;
		int slot = 0;
		String encoded = "";
		int next = -1;
		// Each pass stores one string and chooses the next slot through `next`, so slots fill in
		// order from 0 to 8 before the array is published.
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
						switch (pos % 5) {
						case 0:
							key = 77;
							break;
						case 1:
							key = 67;
							break;
						case 2:
							key = 53;
							break;
						case 3:
							key = 16;
							break;
						default:
							key = 126;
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
						target = decoded;
						slot = 3;
						encoded = "";
						next = 2;
						continue outer;
					case 2:
						target[slot] = value;
						target = decoded;
						slot = 4;
						encoded = "";
						next = 3;
						continue outer;
					case 3:
						target[slot] = value;
						target = decoded;
						slot = 5;
						encoded = "";
						next = 4;
						continue outer;
					case 4:
						target[slot] = value;
						target = decoded;
						slot = 6;
						encoded = "";
						next = 5;
						continue outer;
					case 5:
						target[slot] = value;
						target = decoded;
						slot = 7;
						encoded = "";
						next = 6;
						continue outer;
					case 6:
						target[slot] = value;
						target = decoded;
						slot = 8;
						encoded = "";
						next = 7;
						continue outer;
					case 7:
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

	public PaletteColorSpace(PdfImage owner, Palette palette_) {
		super();
		this.owner = owner;
		palette = palette_;
	}

	public void toStream(ObjectReference stream, PdfDocumentWriter encoder) {
		try {
			// Begin and end markers share this check, so they are written as a pair.
			if (encoder.hasReference(this)) {
				writeReferenceDefinitionBegin(this, stream, encoder);
			}
			encoder.getWriter().println("");
			encoder.getWriter().indent();

			writeName(messages[5], stream, encoder);
			encoder.getWriter().println();
			// With a profile set, the base color space is emitted as the referenced ICC stream
			// object.
			if (iccProfile != null) {
				writeReferencedObject(iccProfile, stream, encoder);
			} else {
				String name = "";
				if (iccProfile != null && iccProfile.getColorProfile() != null) {
					ColorSpace space = iccProfile.getColorProfile().getProfileInfo().getColorSpace();
					switch(space) {
					case RGB:
						name = messages[2];
						break;
					case CMYK:
						name = messages[8];
						break;
					case GRAY:
						name = messages[6];
						break;
					default:
						throw new IllegalArgumentException(
							messages[4] + space.toColorSpaceString());
					}
				} else {
					// With no ICC profile set, the base is written as the name in slot 7, which
					// matches the 3-bytes-per-entry layout that buildPaletteData uses with no
					// profile.
					name = messages[7];
				}
				writeName(name, stream, encoder);
			}
			encoder.getWriter().println();

			// The highest valid index is the color count minus one; a 256-entry palette writes
			// 255, and an empty palette would write -1.
			intWriter(palette.getColors() - 1, stream, encoder, new ObjectWriteOptions());
			encoder.getWriter().println();
			// now write the palette stream data
			writeData(stream, encoder);
			// now close the array
			encoder.getWriter().printlnExdent("");
			if (encoder.hasReference(this)) {
				writeReferenceDefinitionEnd(this, stream, encoder);
			}
		}
		catch (IOException x) {
			throw new PdfException(messages[3] + x.getMessage());
		}
	}

	private void writeData(ObjectReference stream, PdfDocumentWriter encoder) {
		byte[] data = buildPaletteData();
		RawBytes dataStream = new RawBytes();
		dataStream.setData(data);
		dataStream.toStream(stream, encoder);
	}

	/**
	 * Entry i fills bytes i*n through i*n+n-1, where n is the component count; for example, 16 RGB
	 * entries give 48 bytes, with entry 5 at offsets 15 to 17.
	 */
	private byte[] buildPaletteData() {
		// this builds an array of either colors or indexes based on the
		// iccProfile
		ColorProfile profile = (iccProfile != null) ? iccProfile.getColorProfile() : null;
		int colorComponents = componentCountFor(profile);
		byte[] data = new byte[palette.getColors() * colorComponents];
		Color color;
		// One scratch buffer per layout is reused for every entry; this works because each entry
		// is copied into data before the next one overwrites the buffer.
		byte[] grayBuffer = new byte[1];
		byte[] rgbBuffer = new byte[3];
		byte[] cmykBuffer = new byte[4];
		byte[] curOutput = null;
		for (int i = 0; i < palette.getColors(); i++) {
			color = palette.getEntry(i);
			if (colorComponents == 1) {
				// we should hit this only if profile is grayscale
				curOutput = grayBuffer;
				// The byte stored is the index of the nearest entry in a newly built grayscale
				// palette, not a gray level computed directly; a new Palette is created for every
				// entry.
				curOutput[0] = (byte) new Palette(PaletteType.GRAYSCALE).getClosestPaletteIndex(color);
			} else if (colorComponents == 3) {
				curOutput = rgbBuffer;
				// The (byte) casts keep the low 8 bits of each channel.
				curOutput[0] = (byte) color.getR();
				curOutput[1] = (byte) color.getG();
				curOutput[2] = (byte) color.getB();
			} else if (colorComponents == 4) {
				curOutput = cmykBuffer;
				// The color is converted through CmykColor, and each of the four channels is
				// narrowed to a byte the same way.
				CmykColor cmyk = new CmykColor(color);
				curOutput[0] = (byte) cmyk.getC();
				curOutput[1] = (byte) cmyk.getM();
				curOutput[2] = (byte) cmyk.getY();
				curOutput[3] = (byte) cmyk.getK();
			} else {
				throw new IllegalArgumentException(messages[1]);
			}
			System.arraycopy(curOutput, 0, data, i * colorComponents,
				curOutput.length);
		}
		return data;
	}

	/**
	 * Maps the profile's color space to bytes per entry: RGB gives 3, CMYK 4 and GRAY 1. A null
	 * profile gives 3, and any other space throws, with the slot-0 prefix and the space's name.
	 */
	private int componentCountFor(ColorProfile profile) {
		int colorComponents;
		if (profile == null) {
			colorComponents = 3;
		} else {
			switch(profile.getProfileInfo().getColorSpace()) {
			case RGB:
				colorComponents = 3;
				break;
			case CMYK:
				colorComponents = 4;
				break;
			case GRAY:
				colorComponents = 1;
				break;
			default:
				throw new IllegalArgumentException(messages[0] +
					profile.getProfileInfo().getColorSpace().toColorSpaceString());
			}
		}
		return colorComponents;
	}

	public final IccProfileStream getIccProfile() {
		return iccProfile;
	}

	/**
	 * Changes both the base color space and the palette byte layout of the next toStream call.
	 */
	public final void setIccProfile(IccProfileStream value) {
		iccProfile = value;
	}

}
