/*
 * Adds standard 14 fonts to the shared resource manager under the "F" prefix and the fonts
 * resource class. It loads each font's AFM metrics when the font is added.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.io.IOException;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * The fonts of a generated document under their resource names. A font is added by the name of one of the
 * standard 14 fonts (or an alias of one); a font added twice keeps its first resource name.
 */
public class PdfFontManager extends PdfResourceManager<PdfFontResource> {

	public PdfFontManager() {
		super("F");
	}

	@Override
	protected PdfResourceClass getResourceClass() {
		return PdfResourceClass.FONTS;
	}

	@Override
	protected boolean resourcesMatch(PdfFontResource r1, PdfFontResource r2) {
		// Fonts match by exact, case-sensitive name only, so the metrics of a repeated add are
		// thrown away in favour of the first.
		return r1.getFontName().equals(r2.getFontName());
	}

	public String addFromFontName(String fontName) throws IOException {
		FontMetrics afm = Standard14Fonts.getAFM(fontName);
		// A name that is not a standard 14 font, or an alias of one, fails with an IOException
		// whose message is just that name.
		if (afm == null)
			throw new IOException(fontName);
		return add(new PdfFontResource(fontName, new PdfFontMetrics(afm)));
	}
}
