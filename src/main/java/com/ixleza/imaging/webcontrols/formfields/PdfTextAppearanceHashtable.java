/*
 * Carries a widget's font name and size between the PDF text appearance and the web page.
 * ImportInto applies a table received from the page to an appearance held in a reference, and
 * creates one when there is none.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The table of how a widget's text is drawn: the font's name and size.
 */
class PdfTextAppearanceHashtable extends BasePdfHashtable {

	private static final long serialVersionUID = 1L;

	public static final String FontNameField = "fontName";

	public static final String FontSizeField = "fontSize";

	/**
	 * The widget's own text appearance, or the form's default one where the widget has none. The bounds and the
	 * fonts are not needed for the font's name and size.
	 */
	public PdfTextAppearanceHashtable(PdfTextAppearance appearance, PdfTextAppearance defaultAppearance,
			PdfBounds bounds, PdfResourceManager<PdfFontResource> fonts) {
		super();
		PdfTextAppearance ta = appearance != null ? appearance : defaultAppearance;
		// With neither appearance present the table stays empty, and a null font name leaves no
		// fontName entry.
		if (ta != null) {
			put(FontNameField, ta.getFontName());
			put(FontSizeField, ta.getFontSize());
		}
	}

	@SuppressWarnings("unchecked")
	public PdfTextAppearanceHashtable(HashMap hashMap) {
		super();
		putAll(hashMap);
	}

	/** Gives the appearance the font of the table; a table without one leaves it as it is. */
	public void ImportInto(AtomicReference<PdfTextAppearance> appearance, PdfResourceManager<PdfFontResource> fonts) {
		// The font size alone decides whether anything is imported, so a table with a size but no
		// name sets the name to null.
		if (!containsKey(FontSizeField))
			return;
		PdfTextAppearance ta = appearance.get();
		if (ta == null) {
			// The new appearance is placed in the reference, so the caller sees it through the
			// same AtomicReference.
			appearance.set(new PdfTextAppearance(getString(FontNameField), getDouble(FontSizeField)));
		} else {
			ta.setFontName(getString(FontNameField));
			ta.setFontSize(getDouble(FontSizeField));
		}
	}
}
