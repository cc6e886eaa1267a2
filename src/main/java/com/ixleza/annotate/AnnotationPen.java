/*
 * Holds a color and a stroke width and rebuilds pens from XMP DOM nodes. parsePen first gathers
 * the width and color texts from the node's child elements. XmpFormatterFactory.isDotImage then
 * decides the next step: either createPen reads the color as one packed ARGB int, or the inline
 * text is split into four channel ints. Both constructors run the ImagingProduct license check, so
 * clone and parsing run it as well. Equality and hashing combine color and width.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a pen.
 */
public class AnnotationPen implements Serializable {
	private static final long serialVersionUID = 1L;
	private Color color;
	private float width;
    /**
     * Instantiates a new annotation pen.
     */
    @SuppressWarnings("unused")
    public AnnotationPen(Color c, float w) {
        ImagingProduct.checkLicense();      
        color = c;
        width = w;
    }

    /**
     * Instantiates a new annotation pen.
     */
    @SuppressWarnings("unused")
    public AnnotationPen(Color c) {
        // Width stays at the float default 0 until setWidth is called, as clone does.
        ImagingProduct.checkLicense();      
        color = c;
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    @AtalaXmpProp(format = "")
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color.
     *
     * @param color the new color
     */
    @SuppressWarnings("unused")
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    @AtalaXmpProp
    public float getWidth() {
        return width;
    }

    /**
     * Sets the width.
     *
     * @param width the new width
     */
    @SuppressWarnings("unused")
    public void setWidth(float width) {
        this.width = width;
    }
	public AnnotationPen clone()
    {
        // This constructor takes no width, so clone copies it separately, and the copy shares the
        // same Color reference.
        AnnotationPen retPen = new AnnotationPen(color);
        retPen.setWidth(width);
        return retPen;
    }

	public int hashCode() {
		// Combines color and the boxed width, and a null color adds 0.
		return Objects.hash(color, width);
	}

	public boolean equals(Object obj) {
		AnnotationPen pen = obj instanceof AnnotationPen ? (AnnotationPen) obj : null;
		if (pen == null)
			return false;

		if (!color.equals(pen.color))
			return false;

		// This is a primitive float comparison, so a NaN width never matches.
		if (width != pen.width)
			return false;

		return true;
	}

	/**
	 * Keeps the text of children whose names equal the decoded names, index 1 for width and index
	 * 0 for color. Later duplicates overwrite earlier ones, and other children are ignored.
	 */
	static Object parsePen(Node root) {
		NodeList nodeList = root.getChildNodes();
		String width = "";
		String color = "";

		for (int i = 0; i < nodeList.getLength(); i++) {
			if (XmpFormatter.isWhiteSpace(nodeList.item(i)))
				continue;
			
			String itemName = nodeList.item(i).getNodeName();
			String content = XmpFormatter.getTextContentWithNoWhiteSpace(nodeList.item(i));
			if (itemName.equals(strings[1]))
				width = content;
			else if (itemName.equals(strings[0]))
				color = content;
		}
		
		// Both branches parse only after the loop has finished, so non-numeric width text makes
		// Float.parseFloat throw NumberFormatException rather than fall back to a default.
		if (XmpFormatterFactory.isDotImage(root))
			return createPen(root, width, color);
		else {
			// The inline color text is cut from its second character and split, and its first four
			// parts are parsed as the Color constructor's four arguments in order.
			color = color.substring(1, color.indexOf(""));
			String[] colorChannels = color.split("");
			int c1 = Integer.parseInt(colorChannels[0]);
			int c2 = Integer.parseInt(colorChannels[1]);
			int c3 = Integer.parseInt(colorChannels[2]);
			int c4 = Integer.parseInt(colorChannels[3]);
			float stroke = Float.parseFloat(width);			
			Color col = new Color(c1,c2, c3, c4);			
			return new AnnotationPen(col, stroke);
		}
	}

	/**
	 * Parses the width as a float and the color as a single decimal int for Color.FromARGB.
	 */
	private static Object createPen(Node node, String stroke, String color) {
		float strokeWidth = Float.parseFloat(stroke);
		int channels = Integer.parseInt(color);
		Color c = Color.FromARGB(channels);
		return new AnnotationPen(c, strokeWidth);
	}

    private static final String[] strings;

    // The strings are stored XOR-encoded and decoded once at class load.
    static {
        // parsePen reads index 0 as the color element name and index 1 as the width element name.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int j = 0; j < encoded.length; j++) {
            decoded[j] = decode(encoded[j]);
        }
        strings = decoded;
    }

    /**
     * XORs each character with a key picked by its position modulo 5, repeating the five keys,
     * then interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 123;
                break;
            case 1:
                key = 32;
                break;
            case 2:
                key = 93;
                break;
            case 3:
                key = 23;
                break;
            default:
                key = 79;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
