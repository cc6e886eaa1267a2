/*
 * Reads ascent, descent and per-glyph widths from AFM data and scales them by the font size to
 * measure a single line of text.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

/**
 * The metrics of a font from its AFM data, in thousandths of the font size.
 */
public class PdfFontMetrics {

	public PdfFontMetrics(FontMetrics afm) {
		this.afm = afm;
	}

	/** The extra space between lines; AFM data has none. */
	public double getLeading() {
		return 0;
	}

	public double getAscent() {
		return afm.getAscender();
	}

	public double getDescent() {
		return afm.getDescender();
	}

	/**
	 * The extent of the text set at the font size: its advance and the height from descent to ascent.
	 */
	public PdfPoint measureText(double fontSize, String text) {
		double width = 0;
		for (int i = 0; i < text.length(); i++)
			width += afm.getCharacterWidth(GlyphList.getAdobeGlyphList().codePointToName(text.charAt(i)));
		// With widths summing to 1500 at size 12, the width is 18. With ascent 718 and descent
		// -207, the height is 925 * 12 / 1000 = 11.1.
		return new PdfPoint(width * fontSize / 1000.0, (getAscent() - getDescent()) * fontSize / 1000.0);
	}

	private final FontMetrics afm;
}
