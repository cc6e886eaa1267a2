/*
 * Holds one Color and rebuilds brushes from XMP DOM nodes, with XmpFormatterFactory.isDotImage
 * choosing between a child-element form and an inline text form. The constructor runs the
 * ImagingProduct license check, so clone and both parse paths run it too. Equality and hashing
 * look only at the color.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a brush.
 */
public class AnnotationBrush implements Serializable {
	private static final long serialVersionUID = 1L;
	private Color color;

	/**
	 * Instantiates a new annotation brush.
	 */
	public AnnotationBrush(Color c) {
	    ImagingProduct.checkLicense();		
		color = c;
	}

	/**
	 * Gets the color.
	 */
	@AtalaXmpProp(format="")
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the color.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/*
	 * Clones the brush.
	 */
	public AnnotationBrush clone() {
		// The copy holds the same Color reference, not a duplicate of it.
		AnnotationBrush brush = new AnnotationBrush(color);
		brush.setColor(color);
		return brush;
	}

	public int hashCode() {
		// Objects.hashCode gives 0 when color is null.
		return Objects.hashCode(color);
	}

	public boolean equals(Object obj) {
		// Null or any object that is not an AnnotationBrush becomes null here and yields false,
		// while subclasses pass the instanceof test.
		AnnotationBrush brush = obj instanceof AnnotationBrush ? (AnnotationBrush) obj : null;
		if (brush == null)
			return false;

		if (!color.equals(brush.color))
			return false;

		return true;
	}

	/**
	 * Scans the non-whitespace children for a name that matches the decoded name, ignoring case.
	 * If several match, the last one's text wins. That text is parsed as a decimal int for
	 * Color.FromARGB, and non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	private static AnnotationBrush parseBrush(Node node) {
		NodeList childs = node.getChildNodes();
		String ARGB = "";
		for (int i = 0; i < childs.getLength(); i++) {
			if (XmpFormatter.isWhiteSpace(childs.item(i)))
				continue;
			Node n = childs.item(i);
			String name = n.getNodeName();
			if (strings.equalsIgnoreCase(name))
				ARGB = XmpFormatter
						.getTextContentWithNoWhiteSpace(childs.item(i));
		}
		Color c = Color.FromARGB(Integer.parseInt(ARGB));
		return new AnnotationBrush(c);
	}

	/**
	 * Returns null for a null node. Otherwise the inline text is cut from its second character and
	 * split, and its first four parts become the Color constructor's arguments in order.
	 */
	static Object parseBrushValue(Node node) {
		String representation = "";
		if (node == null)
			return null;
		if (XmpFormatterFactory.isDotImage(node))
			return parseBrush(node);
		else{
			representation = XmpFormatter.getTextContentWithNoWhiteSpace(node);
			representation = representation.substring(1,
					representation.indexOf(""));
			String[] colorChannels = representation.split("");
			int c1 = Integer.parseInt(colorChannels[0]);
			int c2 = Integer.parseInt(colorChannels[1]);
			int c3 = Integer.parseInt(colorChannels[2]);
			int c4 = Integer.parseInt(colorChannels[3]);
			Color color = new Color(c1, c2, c3, c4);
			return new AnnotationBrush(color);
		}
	}

	private static final String strings;

	// The string is stored XOR-encoded and decoded once at class load.
	static {
		// Runs once at class initialization, before parseBrush can compare node names.
		strings = decode("");
	}

	/**
	 * XORs each character with a key picked by its position modulo 5, so the five keys repeat
	 * every five characters, then interns the result.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
