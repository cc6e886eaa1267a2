/*
 * Checks the brush, pen and font styles. Objects used for equals and hashCode come from Styles,
 * which skips the constructors. The constructors and clone are checked only for the licence
 * exception. The XMP readers get DOM elements from element, which parses a string and returns its
 * root.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.licensing.IxlezaLicenseException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C4: annotation brush, pen and font. Every constructor, and so clone(), stops at the licence
 * check; equals runs behind it. The XMP readers stop early: parseBrushValue and parsePen at the
 * hidden channel separator (substring(1, indexOf("")), AnnotationBrush:94, AnnotationPen:126),
 * parseFont at the licence check of the font it builds (AnnotationFont:279).
 */
class AnnotationStyleTest {
	private static final Color RED = new Color(255, 0, 0);

	/**
	 * Uses the default JDK DOM builder; XmpFormatterTest reuses it to get its layer element.
	 */
	static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	void constructorsAndCloneCheckTheLicence() {
		// Every constructor form is listed on its own, so no single form can skip the check
		// unnoticed.
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationBrush(RED));
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationPen(RED));
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationPen(RED, 2f));
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationFont());
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationFont("Serif", 10));
		assertThrows(IxlezaLicenseException.class, () -> new AnnotationFont("Serif", 10, true, false, false, false));
		// Styles builds these objects without a constructor, so the exception here comes from
		// clone itself.
		assertThrows(IxlezaLicenseException.class, () -> Styles.brush(RED).clone());
		assertThrows(IxlezaLicenseException.class, () -> Styles.pen(RED, 1).clone());
		assertThrows(IxlezaLicenseException.class, () -> Styles.font("Serif", 10).clone());
	}

	@Test
	void equalityIsByValue() {
		// Brushes compare by colour value: the four-argument Color(255, 255, 0, 0) must equal RED
		// for this to hold, while 128 as the first argument makes it differ.
		assertEquals(Styles.brush(RED), Styles.brush(new Color(255, 255, 0, 0)));
		assertNotEquals(Styles.brush(RED), Styles.brush(new Color(128, 255, 0, 0)));
		assertFalse(Styles.brush(RED).equals(null));
		assertEquals(Styles.pen(RED, 2), Styles.pen(RED, 2));
		assertNotEquals(Styles.pen(RED, 2), Styles.pen(RED, 3));
		// setBold changes one field, so comparing against a plain font shows that bold takes part
		// in equals.
		AnnotationFont bold = Styles.font("Serif", 10);
		bold.setBold(true);
		assertEquals(Styles.font("Serif", 10), Styles.font("Serif", 10));
		assertNotEquals(Styles.font("Serif", 10), bold);
		assertNotEquals(Styles.font("Serif", 10), Styles.font("Serif", 11));
		assertFalse(Styles.font("Serif", 10).equals(null));
		// equal styles hash alike; another type is not equal
		assertEquals(Styles.brush(RED).hashCode(), Styles.brush(new Color(255, 255, 0, 0)).hashCode());
		assertEquals(Styles.pen(RED, 2).hashCode(), Styles.pen(RED, 2).hashCode());
		assertEquals(Styles.font("Serif", 10).hashCode(), Styles.font("Serif", 10).hashCode());
		assertFalse(Styles.brush(RED).equals(RED));
		assertFalse(Styles.pen(RED, 2).equals(RED));
		assertFalse(Styles.font("Serif", 10).equals(RED));
	}

	@Test
	void xmpReadersStopAtHiddenNamesOrTheLicence() throws Exception {
		// A null element is accepted and gives null rather than throwing.
		assertNull(AnnotationBrush.parseBrushValue(null));
		// The value sits in brackets with spaces around it; reading it stops with
		// StringIndexOutOfBoundsException before any brush exists.
		assertThrows(StringIndexOutOfBoundsException.class,
				() -> AnnotationBrush.parseBrushValue(element("<Fill> [255,1,2,3] </Fill>")));
		assertThrows(StringIndexOutOfBoundsException.class,
				() -> AnnotationPen.parsePen(element("<Outline>\n <Color>[255,1,2,3]</Color>\n <Width>2</Width>\n</Outline>")));
		// parseFont gets through the element but fails when it builds the font, on the same
		// licence check as the constructors.
		assertThrows(IxlezaLicenseException.class,
				() -> AnnotationFont.parseFont(element("<Font>\n <Name>Serif</Name>\n <Size>10</Size>\n</Font>")));
	}
}
