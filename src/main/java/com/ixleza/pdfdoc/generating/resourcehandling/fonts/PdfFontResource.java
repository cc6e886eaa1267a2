/*
 * Pairs a font name with its metrics. The name is what the font manager compares to find
 * duplicates.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * A font resource of a generated document: the font's name and metrics.
 */
public class PdfFontResource {

	public PdfFontResource(String fontName, PdfFontMetrics metrics) {
		this.fontName = fontName;
		this.metrics = metrics;
	}

	public String getFontName() {
		return fontName;
	}

	public PdfFontMetrics getMetrics() {
		return metrics;
	}

	private final String fontName;
	private final PdfFontMetrics metrics;
}
