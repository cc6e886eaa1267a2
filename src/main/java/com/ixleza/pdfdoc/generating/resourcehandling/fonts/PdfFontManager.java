package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * The fonts of a generated document under their resource names. A font is added by the name of one of the
 * standard 14 fonts (or an alias of one); a font added twice keeps its first resource name.
 */
public class PdfFontManager {

	public String addFromFontName(String fontName) throws IOException {
		for (Map.Entry<String, PdfFontResource> entry : fonts.entrySet())
			if (entry.getValue().getFontName().equals(fontName))
				return entry.getKey();
		FontMetrics afm = Standard14Fonts.getAFM(fontName);
		if (afm == null)
			throw new IOException(fontName);
		String name = "F" + (fonts.size() + 1);
		fonts.put(name, new PdfFontResource(fontName, new PdfFontMetrics(afm)));
		return name;
	}

	public PdfFontResource get(String resourceName) {
		return fonts.get(resourceName);
	}

	private final Map<String, PdfFontResource> fonts = new LinkedHashMap<String, PdfFontResource>();
}
