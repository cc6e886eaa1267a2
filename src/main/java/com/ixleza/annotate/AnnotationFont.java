package com.ixleza.annotate;

import com.ixleza.products.imaging.ImagingProduct;

import java.io.Serializable;
import java.util.Objects;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a font.
 */
public class AnnotationFont implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private float size = 12;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikeout;
	private int charSet;

	/**
	 * Instantiates a new annotation font.
	 */
	public AnnotationFont() {
		name = strings[0];
	    ImagingProduct.checkLicense();
	}

	/**
	 * Instantiates a new annotation font.
	 *
	 * @param name Name of the font.
	 * @param size Size of the font.
	 */
	public AnnotationFont(String name, float size) {
		this.name = strings[1];
	    ImagingProduct.checkLicense();
		this.name = name;
		this.size = size;
	}

	/**
	 * Instantiates a new annotation font.
	 *
	 * @param name Name of the font.
	 * @param size Size of the font.
	 * @param bold Specifies if font is bold.
	 * @param italic Specifies if font is italic.
	 * @param underline Specifies if font is underlined.
	 * @param strikeout Specifies if font is striked out.
	 */
	public AnnotationFont(String name, float size, boolean bold, boolean italic,
			boolean underline, boolean strikeout) {
		this.name = strings[9];
	    ImagingProduct.checkLicense();
		this.name = name;
		this.size = size;

		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeout = strikeout;
	}

	/**
	 * Gets the CharSet.
	 *
	 * @return the CharSet
	 */
	@AtalaXmpProp
	public int getCharSet() {
		return charSet;
	}

	/**
	 * Sets the CharSet.
	 *
	 * @param charSet The CharSet.
	 */
	public void setCharSet(int charSet) {
		this.charSet = charSet;
	}

	/**
	 * Gets the bold flag.
	 *
	 * @return the Bold flag.
	 */
	@AtalaXmpProp
	public boolean getBold() {
		return bold;
	}

	/**
	 * Sets the bold flag.
	 *
	 * @param value Bold flag.
	 */
	public void setBold(boolean value) {
		bold = value;
	}

	/**
	 * Gets the Italic flag.
	 *
	 * @return the Italic flag.
	 */
	@AtalaXmpProp
	public boolean getItalic() {
		return italic;
	}

	/**
	 * Sets the Italic flag.
	 *
	 * @param value Italic flag.
	 */
	public void setItalic(boolean value) {
		italic = value;
	}

	/**
	 * Gets the Underline flag.
	 *
	 * @return the Underline flag.
	 */
	@AtalaXmpProp
	public boolean getUnderline() {
		return underline;
	}

	/**
	 * Sets the Underline flag.
	 *
	 * @param value Underline flag.
	 */
	public void setUnderline(boolean value) {
		underline = value;
	}

	/**
	 * Gets the Strikeout flag.
	 *
	 * @return the Strikeout flag.
	 */
	@AtalaXmpProp
	public boolean getStrikeout() {
		return strikeout;
	}

	/**
	 * Sets the Strikeout flag.
	 *
	 * @param value Strikeout flag.
	 */
	public void setStrikeout(boolean value) {
		strikeout = value;
	}

	/**
	 * Gets the size.
	 *
	 * @return the Size Size of the font.
	 */
	@AtalaXmpProp
	public float getSize() {
		return size;
	}

	/**
	 * Sets the size.
	 *
	 * @param size Size of the font.
	 */
	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * Gets the name.
	 *
	 * @return the Name Name of the font.
	 */
	@AtalaXmpProp
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name Name of the font.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Clones the font.
	 *
	 * @return the object.
	 */
	public AnnotationFont clone() {
		AnnotationFont font = new AnnotationFont(name, size, bold, italic, underline, strikeout);
		font.setCharSet(charSet);
		return font;
	}

	public int hashCode() {
		return Objects.hash(name, size, bold, italic, underline, strikeout, charSet);
	}

	public boolean equals(Object obj) {
		AnnotationFont font = obj instanceof AnnotationFont ? (AnnotationFont) obj : null;
		if (font == null)
			return false;

		if (charSet != font.getCharSet())
			return false;

		if (bold != font.getBold())
			return false;

		if (italic != font.getItalic())
			return false;

		if (underline != font.getUnderline())
			return false;

		if (strikeout != font.getStrikeout())
			return false;

		if (size != font.getSize())
			return false;

		if (!name.equals(font.getName()))
			return false;

		return true;
	}


	static AnnotationFont parseFont(Node root)
	{
		NodeList nodeList = root.getChildNodes();
		String name = "";
		float size = 0;
		String bold = "";
		String italic = "";
		String underline = "";
		String strikeout = "";
		String charSet = "";
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			if(XmpFormatter.isWhiteSpace(nodeList.item(i)))
				continue;
			Node item = nodeList.item(i);
			String itemName = item.getNodeName();
			String content = XmpFormatter.getTextContentWithNoWhiteSpace(nodeList.item(i));
			if(itemName.equals(strings[5]))
				name = content;
			else if(itemName.equals(strings[4]))
				size = Float.parseFloat(content);
			else if(itemName.equals(strings[6]))
				charSet = content;
			else if(itemName.equals(strings[7]))
				bold = content;
			else if(itemName.equals(strings[3]))
				italic = content;
			else if(itemName.equals(strings[8]))
				underline = content;
			else if(itemName.equals(strings[2]))
				strikeout = content;
		}
		AnnotationFont aFont = new AnnotationFont(name, size);
		aFont.setBold(Boolean.parseBoolean(bold));
		aFont.setUnderline(Boolean.parseBoolean(underline));
		aFont.setStrikeout(Boolean.parseBoolean(strikeout));
		aFont.setItalic(Boolean.parseBoolean(italic));
		aFont.setCharSet(Integer.parseInt(charSet));
		return aFont;
	}

	private static final String[] strings;

	// The strings are stored XOR-encoded and decoded once at class load.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++) {
			decoded[j] = decode(encoded[j]);
		}
		strings = decoded;
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 51;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 119;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
