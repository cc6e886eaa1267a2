/*
 * Provides static entry points that each end by throwing an AssertionError, with a message taken
 * from a string table built once when the class loads. It also holds integer constants and a
 * constructor that ignores its arguments and stores nothing. None of the fail methods read their
 * parameters. The static initializer fills the table before any fail method can run, because class
 * initialisation finishes before the first static call.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.gui.popups.PopupOptionD;
import org.jpedal.examples.viewer.gui.popups.PopupOptionE;
import org.jpedal.examples.viewer.gui.popups.PopupOptionS;
import org.jpedal.examples.viewer.gui.popups.PopupOptionT;
import org.jpedal.examples.viewer.gui.popups.PopupOptionU;
import org.jpedal.examples.viewer.gui.popups.PopupOptionV;
import org.jpedal.examples.viewer.gui.popups.PopupOptionW;
import org.jpedal.examples.viewer.gui.popups.PopupOptionX;
import org.jpedal.examples.viewer.gui.popups.PopupOptionY;
import org.jpedal.examples.viewer.gui.popups.PopupSetting;
import org.jpedal.examples.viewer.objects.ConversionSettings;
import org.jpedal.gui.GuiHandler;
import org.jpedal.objects.GraphicsStateParams;

public class PopupStubs {

	public static final boolean ENABLED = true;

	/**
	 * Type codes run from 0 for none up to 8, each equal to the count its name gives; as
	 * compile-time constants their values are inlined into callers.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_DOUBLE = 2;
	public static final int TYPE_TRIPLE = 3;
	public static final int TYPE_QUAD = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;
	public static final int TYPE_SEVEN = 7;
	public static final int TYPE_EIGHT = 8;
	/**
	 * Every NO_VALUE constant is -1, so a comparison against any one of them also matches the
	 * others; -1 lies outside the 0 to 8 range of the type codes.
	 */
	public static final int NO_VALUE_K = -1;
	public static final int NO_VALUE_L = -1;
	public static final int NO_VALUE_M = -1;
	public static final int NO_VALUE_N = -1;
	public static final int NO_VALUE_O = -1;
	public static final int NO_VALUE_P = -1;
	public static final int NO_VALUE_Q = -1;
	public static final int NO_VALUE_R = -1;
	public static final int NO_VALUE_S = -1;
	public static final int NO_VALUE_T = -1;
	public static final int NO_VALUE_U = -1;
	public static final int NO_VALUE_V = -1;

	/**
	 * Receives the handler, path and decoder but keeps none of them, so creating an instance has
	 * no effect beyond the allocation.
	 */
	public PopupStubs(GuiHandler commonValues, String file, PdfDecoder decode_pdf) {
	}

	public static void failString(String str) {
		// Always throws. The index picks which table entry becomes the error message, and each
		// fail method uses a different index from 0 to 13.
		throw new AssertionError(strings[7]);
	}

	public static void failSetting(final PopupSetting popupOption) {
		throw new AssertionError(strings[12]);
	}

	public static void failOptionW(int i, GraphicsStateParams gs, PopupOptionW popupOption) {
			throw new AssertionError(strings[2]);
	}

	public static void failLabel(String str) {
		throw new AssertionError(strings[10]);
	}

	public static void failOptionX(int i, GraphicsStateParams gs, PopupOptionX popupOption) {
		throw new AssertionError(strings[8]);
	}

	public static void failObject(final ConversionSettings conversionSettings) {
		throw new AssertionError(strings[6]);
	}

	public static void failOptionY(int i, GraphicsStateParams gs, PopupOptionY popupOption) {
		throw new AssertionError(strings[4]);
	}

	public static void failOptionT(int i, GraphicsStateParams gs, PopupOptionT popupOption) {
		throw new AssertionError(strings[1]);
	}

	public static void failOptionU(int i, GraphicsStateParams gs, PopupOptionU popupOption) {
		throw new AssertionError(strings[9]);
	}

	public static void failOptionD(int i, GraphicsStateParams gs, PopupOptionD popupOption) {
		throw new AssertionError(strings[13]);
	}

	public static void failOptionE(int i, GraphicsStateParams gs, PopupOptionE popupOption) {
		throw new AssertionError(strings[11]);
	}

	public static void failOptionS(int i, GraphicsStateParams gs, PopupOptionS popupOption) {
			throw new AssertionError(strings[3]);
	}

	public static void failOptionV(int i, GraphicsStateParams gs, PopupOptionV popupOption) {
		throw new AssertionError(strings[0]);
	}

	/**
	 * Declared to return a String but can never return normally, so callers only ever see the
	 * AssertionError.
	 */
	public static String failDefault() {
		throw new AssertionError(strings[5]);
	}

	/**
	 * Filled once by the static block below and indexed directly by the fail methods, so it must
	 * keep at least 14 entries.
	 */
	private final static String[] strings;

	static {
		// message texts are stored encoded and decoded here with a repeating five value xor mask
		final String[] encoded=new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		// Results go into a separate array, which is assigned to the final field only after every
		// entry is processed.
		String[] strCopy=new String[encoded.length];
		for(int str=0;str<strCopy.length;str++){
			char[] charArray = encoded[str].toCharArray();
			for (int ch = 0; ch < charArray.length; ch++) {
				final int mask;
				// The mask depends only on the character's position and cycles every five: index 7
				// gives 7 % 5 = 2 and mask 29, and index 5 wraps back to mask 93.
				switch (ch % 5) {
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 92;
						break;
					default:
						mask = 98;
						break;
				}
				// XOR with the same mask is its own inverse, so applying it here reverses the
				// stored form; both operands fit in 16 bits, so the cast loses nothing.
				charArray[ch] = (char) (charArray[ch] ^ mask);
			}
			// Interning makes each message share the JVM's canonical String instance for equal
			// text.
			strCopy[str]=new String(charArray).intern();
		}
		strings = strCopy;

	}
}
