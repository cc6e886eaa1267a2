/*
 * Base for tables that carry the properties of PDF form widgets between the Java objects and the
 * web page. Values are read back by casting, and colours travel as strings: any colour can be
 * written as #rrggbb, and a CMYK colour can also be written exactly as device-cmyk(...). The two
 * parse methods turn those strings back into colours and throw IOException on malformed text.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A table of an object of a generated PDF document, as the web page reads and writes it. Colours are kept
 * as CSS colour strings: "#rrggbb", and "device-cmyk(c m y k)" for CMYK colours.
 */
abstract class BasePdfHashtable extends Hashtable<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final String CmykPrefix = "device-cmyk(";

	// a value set to null leaves no entry
	@Override
	public synchronized Object put(String key, Object value) {
		// Hashtable rejects null values, so a null removes the key instead and returns what was
		// removed.
		if (value == null)
			return remove(key);
		return super.put(key, value);
	}

	public String getString(String key) {
		return (String) get(key);
	}

	public boolean getBoolean(String key) {
		Boolean value = (Boolean) get(key);
		// A missing key reads as false.
		return value != null && value;
	}

	protected double getDouble(String key) {
		// A missing key or a non-numeric value throws, as NullPointerException or
		// ClassCastException.
		return ((Number) get(key)).doubleValue();
	}

	/**
	 * The widget's bounds in PDF user space (72 per inch), given by the upper left corner as the tables name
	 * it. Nothing here knows another resolution or the page's height.
	 */
	protected Rectangle2D GetRectangleForResolution(BaseWidgetAnnotation wa) {
		PdfBounds bounds = wa.getBounds();
		return new Rectangle2D.Double(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
	}

	protected String ColorToString(PdfColor color) {
		if (color == null)
			return null;
		double[] c = color.getComponents();
		double[] rgb;
		// One component is grey and is repeated. Four are CMYK, turned into RGB as (1 - c)(1 - k),
		// so cyan 0, magenta 1, yellow 1 and black 0 give #ff0000. Any other length is used as RGB
		// directly.
		if (c.length == 1)
			rgb = new double[] { c[0], c[0], c[0] };
		else if (c.length == 4)
			rgb = new double[] { (1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]) };
		else
			rgb = c;
		// Components scale to 0..255 with rounding: grey 0.5 gives 127.5, which rounds to 128, so
		// the result is #808080.
		return String.format("#%02x%02x%02x", Math.round(rgb[0] * 255), Math.round(rgb[1] * 255),
				Math.round(rgb[2] * 255));
	}

	protected String CmykColorToString(PdfCmykColor color) {
		if (color == null)
			return null;
		double[] c = color.getComponents();
		// Components are written in Double's text form, e.g. device-cmyk(0.0 1.0 1.0 0.0), which
		// StringToCmykColor reads back.
		return CmykPrefix + c[0] + " " + c[1] + " " + c[2] + " " + c[3] + ")";
	}

	protected PdfColor StringToColor(String s) throws IOException {
		if (s == null)
			return null;
		// Anything other than # followed by six hex digits throws IOException carrying the text.
		if (s.length() != 7 || s.charAt(0) != '#')
			throw new IOException(s);
		try {
			int rgb = Integer.parseInt(s.substring(1), 16);
			return PdfColorFactory.fromRgb((rgb >> 16) / 255.0, (rgb >> 8 & 0xff) / 255.0, (rgb & 0xff) / 255.0);
		} catch (NumberFormatException ex) {
			throw new IOException(s, ex);
		}
	}

	protected PdfCmykColor StringToCmykColor(String s) throws IOException {
		if (s == null)
			return null;
		if (!s.startsWith(CmykPrefix) || !s.endsWith(")"))
			throw new IOException(s);
		// The text between the prefix and the closing parenthesis is split on runs of whitespace
		// and must give exactly four numbers.
		String[] c = s.substring(CmykPrefix.length(), s.length() - 1).trim().split("\\s+");
		if (c.length != 4)
			throw new IOException(s);
		try {
			return new PdfCmykColor(Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]),
					Double.parseDouble(c[3]));
		} catch (NumberFormatException ex) {
			throw new IOException(s, ex);
		}
	}
}
