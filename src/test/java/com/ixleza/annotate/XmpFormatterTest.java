/*
 * Formatter instances come from Objenesis, so their methods can run without the constructor. Each
 * test checks how far a path gets and which exception it ends in. writeProperties is checked for
 * the XML it writes for a Hashtable property. The node helpers are checked against the layer
 * element of a small XMP packet.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.licensing.IxlezaLicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C5 and C6: save and load annotation layers as XMP. The constructor checks the licence, so the
 * formatter is made behind it. serialize stops at XmpFormatter:42 (setProperty with a hidden,
 * empty property name). deserialize stops where the factory builds its formatter, whose
 * constructor checks the licence (XmpFormatterFactory:35); past it, the element name at
 * XmpFormatter:287 is hidden too, so there is no node to read. The factory's and
 * DotImageXmpNodeData's attribute names are hidden: no node counts as DotImage or Jolt, and
 * every node name maps to Date.
 */
class XmpFormatterTest {
	/**
	 * A minimal packet: the xmpmeta root in its meta namespace, holding one LayerData with
	 * kind='layer' and an empty Items list.
	 */
	private static final String XMP = "<x:xmpmeta xmlns:x='adobe:ns:meta/'><Layers><LayerData kind='layer'>"
			+ "<Items/></LayerData></Layers></x:xmpmeta>";

	private static XmpFormatter formatter() {
		// A new instance on each call, so no state carries from one assertion to the next.
		return new ObjenesisStd().newInstance(XmpFormatter.class);
	}

	@Test
	void serializeStopsAtTheHiddenWriterProperty() {
		// The public constructor itself must throw.
		assertThrows(IxlezaLicenseException.class, XmpFormatter::new);
		LayerData layer = new LayerData();
		layer.getItems().add(Styles.text("hi", 1, 2, 30, 20, new Color(255, 0, 0), new Color(0, 0, 255), 1, new Color(0, 0, 0)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> formatter().serialize(out, new LayerData[] { layer }));
		// The stream stays empty after the failure.
		assertEquals(0, out.size());
		assertNotNull(e.getMessage());
		// A null stream and a null layer array each give NullPointerException.
		assertThrows(NullPointerException.class, () -> formatter().serialize(null, new LayerData[0]));
		assertThrows(NullPointerException.class, () -> formatter().serialize(out, null));
	}

	/**
	 * Public, static and Serializable so writeProperties can read it by reflection; the annotation
	 * marks getEntries as a property to write.
	 */
	public static class Table implements Serializable {
		@AtalaXmpProp
		public Hashtable<Object, String> getEntries() {
			Hashtable<Object, String> t = new Hashtable<Object, String>();
			// The key is an Integer, not a String; the expected output shows its string form
			// becomes the element name.
			t.put(7, "seven");
			return t;
		}
	}

	// a Hashtable property is written one element per key, named by the key and holding its value
	@Test
	void hashtableKeysThatAreNotStrings() throws Exception {
		StringWriter out = new StringWriter();
		// A StAX event writer over a StringWriter collects the XML as text; flush pushes pending
		// events out before the text is read.
		XMLEventWriter w = XMLOutputFactory.newInstance().createXMLEventWriter(out);
		XMLEventFactory f = XMLEventFactory.newInstance();
		formatter().writeProperties(w, f, Table.class, new Table());
		w.flush();
		// The second argument prints the whole output when the check fails.
		assertTrue(out.toString().contains("<7>seven</7>"), out.toString());
	}

	@Test
	void deserializeStopsAtTheFormattersLicenceCheck() throws Exception {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> formatter().deserialize(new ByteArrayInputStream(XMP.getBytes(StandardCharsets.UTF_8))));
		// The licence exception comes as the cause, wrapped in IllegalArgumentException.
		assertInstanceOf(IxlezaLicenseException.class, e.getCause());
		assertThrows(NullPointerException.class, () -> formatter().deserialize(null));
		// input that is not XML fails in the parser, also as IllegalArgumentException
		e = assertThrows(IllegalArgumentException.class,
				() -> formatter().deserialize(new ByteArrayInputStream("<open>".getBytes(StandardCharsets.UTF_8))));
		// Here the cause comes from the parser, so getCause tells the two kinds of failure apart.
		assertFalse(e.getCause() instanceof IxlezaLicenseException);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(XMP.getBytes(StandardCharsets.UTF_8)));
		// Called on a parsed DOM directly, the factory lets the licence exception through
		// unwrapped.
		assertThrows(IxlezaLicenseException.class, () -> XmpFormatterFactory.getFormatterForDocument(doc));
	}

	@Test
	void nodeDataReadsNoHiddenAttribute() throws Exception {
		Element layer = (Element) AnnotationStyleTest.element(XMP).getElementsByTagName("LayerData").item(0);
		assertFalse(XmpFormatterFactory.isDotImage(layer));
		assertFalse(XmpFormatterFactory.isJoltImage(layer));
		// A null element is accepted and reported as no match.
		assertFalse(XmpFormatterFactory.isDotImage(null));
		assertFalse(DotImageXmpNodeData.hasXmpNodeData(layer));
		DotImageXmpNodeData data = new DotImageXmpNodeData(layer);
		// The node name is the element's tag.
		assertEquals("LayerData", data.getNodeName());
		assertEquals("", data.getAssembly());
		assertEquals("", data.getNodeType());
		assertEquals(Date.class, data.getClassForNode());
		// A null element fails; the test accepts any Exception type.
		assertThrows(Exception.class, () -> new DotImageXmpNodeData(null));
	}
}
