/*
 * Extends the form-field table with a widget's position, size, page rotation, RGB and CMYK
 * colours, text appearance, border, hidden and locked flags, and value-change JavaScript. The
 * annotation constructor reads these from a BaseWidgetAnnotation. The HashMap constructor rebuilds
 * the table from parsed JSON through ImportDictionaryEntry. ImportInto applies the stored values
 * back onto an annotation after the base class has applied the name and flags.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.imaging.webcontrols.JSON.JsonObject;
import com.ixleza.pdfdoc.actions.PdfActionType;
import com.ixleza.pdfdoc.actions.PdfJavaScriptAction;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

abstract class BaseWidgetHashtable extends BaseFormFieldHashtable {

	private static final long serialVersionUID = 1L;

	public static String LeftField = "";

	public static String TopField = "";

	public static String WidthField = "";

	public static String HeightField = "";

	public static String ColorField = "";

	public static String CmykColorField = "";

	public static String BackgroundColorField = "";

	public static String CmykBackgroundColorField = "";

	public static String TextField = "";

	public static String BorderField = "";

	public static String HiddenField = "";

	public static String LockedField = "";

	public static String RotationField = "";

	public static String EventsField = "";

	public static String OnValueChangeField = "";

	// removes whitespace from JavaScript outside of quotation marks, but for line ends and one space
	// between two names, keywords or numbers (or two plus or minus signs)
	private String stripWhitespace(String script) {
		// Scanning runs from the end, so a whitespace character is tested against the next
		// character that will survive. In "a  b" the inner space goes first, then the last space
		// sits between two letters and stays, giving "a b", while "x = 1" becomes "x=1".
		StringBuilder builder = new StringBuilder(script);
		boolean quote = false;
		boolean apostrophe = false;
		for (int i = builder.length() - 1; i >= 0; i--) {
			// A quote preceded by a backslash does not toggle the state, and one quote kind inside
			// a string of the other kind is ignored, so whitespace inside string literals
			// survives.
			if (builder.charAt(i) == '"' && !apostrophe) {
				if (i == 0 || builder.charAt(i - 1) != '\\')
					quote = !quote;
			} else if (builder.charAt(i) == '\'' && !quote) {
				if (i == 0 || builder.charAt(i - 1) != '\\')
					apostrophe = !apostrophe;
			} else if (!quote && !apostrophe && Character.isWhitespace(builder.charAt(i))) {
				// At either end the missing neighbour counts as a space, which is no identifier
				// character, so leading and trailing spaces and tabs are removed.
				char before = i > 0 ? builder.charAt(i - 1) : ' ';
				char after = i + 1 < builder.length() ? builder.charAt(i + 1) : ' ';
				if (builder.charAt(i) != '\n' && builder.charAt(i) != '\r'
						&& !(Character.isJavaIdentifierPart(before) && Character.isJavaIdentifierPart(after))
						&& !(before == after && (before == '+' || before == '-')))
					builder.delete(i, i + 1);
			}
		}
		return builder.toString();
	}

	protected BaseWidgetHashtable(PdfForm form, GlobalResources resources, BaseWidgetAnnotation wa) {
		super(form, resources, wa);
		// Position and size come from GetRectangleForResolution, while the text appearance below
		// is built from the raw wa.getBounds().
		Rectangle2D bounds = GetRectangleForResolution(wa);
		put(LeftField, bounds.getMinX());
		put(TopField, bounds.getMinY());
		put(WidthField, bounds.getWidth());
		put(HeightField, bounds.getHeight());
		put(RotationField, wa.getParentPage().getRotation().getValue());
		put(ColorField, ColorToString(wa.getColor()));
		// The CMYK entry is stored next to the RGB string so ImportInto can restore a CMYK colour
		// when the annotation's colour is a PdfCmykColor.
		PdfCmykColor cmykColor = (PdfCmykColor) com.ixleza.internals.reflection.TypeCast.as(wa.getColor(),
				PdfCmykColor.class);
		put(CmykColorField, CmykColorToString(cmykColor));
		String backgroundColor = ColorToString(wa.getBackgroundColor());
		put(BackgroundColorField, backgroundColor);
		cmykColor = (PdfCmykColor) com.ixleza.internals.reflection.TypeCast.as(wa.getBackgroundColor(), PdfCmykColor.class);
		put(CmykBackgroundColorField, CmykColorToString(cmykColor));
		PdfTextAppearanceHashtable dict = new PdfTextAppearanceHashtable(wa.getDefaultTextAppearance(),
				form.getDefaultAppearance(), wa.getBounds(), resources.getFonts());
		put(TextField, dict);
		BorderHashtable border = new BorderHashtable(wa.getBorderColor(), wa.getBorderStyle(), wa.getBorder());
		put(BorderField, border);
		put(HiddenField, wa.getHidden());
		put(LockedField, wa.getLocked());
		ArrayList<String> events = new ArrayList<String>();
		// Only value-changing actions that are PdfJavaScriptAction with type JAVA_SCRIPT are kept,
		// as whitespace-stripped code in list order.
		for (int i = 0; i < wa.getAdditionalActions().getOnFieldValueChanging().size(); i++) {
			if (wa.getAdditionalActions().getOnFieldValueChanging().get(i) instanceof PdfJavaScriptAction
					&& ((PdfJavaScriptAction) wa.getAdditionalActions().getOnFieldValueChanging().get(i))
							.getActionType() == PdfActionType.JAVA_SCRIPT)
				events.add(stripWhitespace(
						((PdfJavaScriptAction) wa.getAdditionalActions().getOnFieldValueChanging().get(i)).getCode()));
		}
		// The events entry is added only when at least one script was found.
		if (events.size() > 0) {
			Hashtable eventDict = new Hashtable();
			eventDict.put(OnValueChangeField, events);
			put(EventsField, eventDict);
		}
	}

	@SuppressWarnings("unchecked")
	protected BaseWidgetHashtable(HashMap hashMap) {
		// Each key of the parsed map goes through ImportDictionaryEntry, which the base
		// constructor does not do.
		super(hashMap);
		Iterator it = hashMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			ImportDictionaryEntry(new DictionaryEntry(key, hashMap.get(key)));
		}
	}

	@Override
	public void ImportInto(PdfForm form, FormElement fe, GlobalResources resources) throws IOException {
		// The base call runs first, so the name, the flags and the child fields are applied even
		// when fe is not a widget annotation and the rest is skipped.
		super.ImportInto(form, fe, resources);
		BaseWidgetAnnotation wa = (BaseWidgetAnnotation) com.ixleza.internals.reflection.TypeCast.as(fe,
				BaseWidgetAnnotation.class);
		if (wa != null) {
			// The border entry must already be a BorderHashtable, built by the constructor or by
			// ImportDictionaryEntry. It receives the annotation's border style and border, then
			// supplies the border colour.
			BorderHashtable dict = (BorderHashtable) get(BorderField);
			dict.ImportInto(null, wa.getBorderStyle(), wa.getBorder());
			wa.setBorderColor(dict.getBorderColor());
			// The CMYK string is used only when the current colour's class is exactly
			// PdfCmykColor; a subclass, another colour type or null takes the RGB string.
			if (wa.getColor() != null && wa.getColor().getClass() == PdfCmykColor.class)
				wa.setColor(StringToCmykColor(getString(CmykColorField)));
			else
				wa.setColor(StringToColor(getString(ColorField)));
			if (wa.getBackgroundColor() != null && wa.getBackgroundColor().getClass() == PdfCmykColor.class)
				wa.setBackgroundColor(StringToCmykColor(getString(CmykBackgroundColorField)));
			else
				wa.setBackgroundColor(StringToColor(getString(BackgroundColorField)));
			PdfTextAppearanceHashtable tah = (PdfTextAppearanceHashtable) get(TextField);
			PdfTextAppearance ta = wa.getDefaultTextAppearance();
			// An AtomicReference lets ImportInto replace the appearance object, and whatever the
			// reference holds afterwards is set on the annotation.
			AtomicReference appearanceRef = new AtomicReference(ta);
			tah.ImportInto(appearanceRef, resources.getFonts());
			ta = (PdfTextAppearance) appearanceRef.get();
			wa.setDefaultTextAppearance(ta);
			wa.setHidden(getBoolean(HiddenField));
			wa.setLocked(getBoolean(LockedField));
		}
	}

	@SuppressWarnings("unchecked")
	protected void ImportDictionaryEntry(DictionaryEntry de) {
		// Text and border values arrive as JsonObject and are wrapped as typed hashtables, so the
		// casts in ImportInto find the expected types; other values are stored unchanged.
		if (TextField.equals(de.Key)) {
			JsonObject jo = (JsonObject) de.Value;
			HashMap hm = jo.getHashMap();
			this.put(de.Key, new PdfTextAppearanceHashtable(hm));
		} else if (BorderField.equals(de.Key)) {
			JsonObject jo = (JsonObject) de.Value;
			this.put(de.Key, new BorderHashtable(jo.getHashMap()));
		} else {
			this.put(de.Key, de.Value);
		}
	}
}
