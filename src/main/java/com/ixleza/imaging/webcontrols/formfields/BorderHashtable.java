/*
 * Carries a widget border between the PDF objects and the web page. One constructor fills the
 * table from a colour, a border style and a border, and the other copies a map received from the
 * page. ImportInto writes the width, kind and radii back, while the colour is read separately
 * through getBorderColor.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.annotations.PdfBorder;
import com.ixleza.pdfdoc.generating.annotations.PdfBorderKind;
import com.ixleza.pdfdoc.generating.annotations.PdfBorderStyle;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.forms.PdfForm;

import java.io.IOException;
import java.util.HashMap;

/**
 * The table of a widget's border: its colour, width, kind and corner radii.
 */
class BorderHashtable extends BasePdfHashtable {

	private static final long serialVersionUID = 1L;

	public static final String ColorField = "color";

	public static final String WidthField = "width";

	public static final String StyleField = "style";

	public static final String HorizontalRadiusField = "horizontalRadius";

	public static final String VerticalRadiusField = "verticalRadius";

	public BorderHashtable(PdfColor borderColor, PdfBorderStyle borderStyle, PdfBorder border) {
		super();
		// A null colour leaves no color entry, so getBorderColor then returns null.
		put(ColorField, ColorToString(borderColor));
		put(WidthField, borderStyle.getWidth());
		// The kind is stored by its enum name and restored with valueOf, which throws for a name
		// it does not know.
		put(StyleField, borderStyle.getKind().name());
		put(HorizontalRadiusField, border.getHorizontalRadius());
		put(VerticalRadiusField, border.getVerticalRadius());
	}

	@SuppressWarnings("unchecked")
	public BorderHashtable(HashMap hashMap) {
		super();
		putAll(hashMap);
	}

	/** Gives the style and the corners the values of the table. The form is not needed for them. */
	public void ImportInto(PdfForm form, PdfBorderStyle borderStyle, PdfBorder border) {
		// Every field but the colour must be present; a missing width or radius throws when it is
		// read as a number.
		borderStyle.setWidth(getDouble(WidthField));
		borderStyle.setKind(PdfBorderKind.valueOf(getString(StyleField)));
		border.setHorizontalRadius(getDouble(HorizontalRadiusField));
		border.setVerticalRadius(getDouble(VerticalRadiusField));
	}

	public PdfColor getBorderColor() throws IOException {
		return StringToColor(getString(ColorField));
	}
}
