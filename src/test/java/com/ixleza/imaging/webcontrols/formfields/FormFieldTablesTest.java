/*
 * Converts a PDF form widget into a BaseWidgetHashtable and builds one from web data. A text
 * field's widget gets bounds, colours, border, text appearance, visibility and field-change
 * actions. A recording subclass keeps every value put, so that their order and form can be
 * checked. The map constructor turns a JSON object into a nested text appearance table.
 */
package com.ixleza.imaging.webcontrols.formfields;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.webcontrols.JSON.JsonObject;
import com.ixleza.pdfdoc.actions.PdfJavaScriptAction;
import com.ixleza.pdfdoc.actions.PdfURIAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.annotations.BaseWidgetAnnotation;
import com.ixleza.pdfdoc.generating.annotations.PdfBorderKind;
import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import java.io.IOException;
import java.net.URI;
import java.util.*;
import org.junit.jupiter.api.Test;

// The tables are abstract with no subclass: the test makes anonymous ones, which also record every put,
// because all key constants are hidden ("") and each put overwrites the one entry.
class FormFieldTablesTest {
	/**
	 * The page, form and resources are shared by the widgets and tables that each test builds.
	 */
	final PdfGeneratedPage page = new PdfGeneratedPage();
	final PdfForm form = new PdfForm();
	final GlobalResources resources = new GlobalResources();

	BaseWidgetHashtable table(BaseWidgetAnnotation wa, List<Object> seen) {
		return new BaseWidgetHashtable(form, resources, wa) {
			@Override
			public synchronized Object put(String key, Object value) {
				seen.add(value);
				return super.put(key, value);
			}
		};
	}

	@Test
	void textFieldWidgetIntoTable() throws IOException {
		// An anonymous FormElement built with null serves as the parent field named text.
		FormElement field = new FormElement(null) {};
		field.setFieldName("text");
		BaseWidgetAnnotation wa = new BaseWidgetAnnotation(page, field) {};
		wa.setIsFieldRequired(true);
		wa.setBounds(new PdfBounds(10, 20, 100, 30));
		wa.setColor(PdfColorFactory.fromRgb(1, 0, 0));
		wa.setBackgroundColor(new PdfCmykColor(0, 0.5, 1, 0.25));
		wa.setBorderColor(PdfColorFactory.fromRgb(0, 0, 1));
		wa.getBorderStyle().setWidth(2);
		wa.getBorderStyle().setKind(PdfBorderKind.DASHED);
		wa.getBorder().setHorizontalRadius(3);
		wa.setDefaultTextAppearance(new PdfTextAppearance("Helvetica", 12));
		wa.setHidden(true);
		wa.getAdditionalActions().getOnFieldValueChanging().add(new PdfURIAction(URI.create("https://example.com/")));
		wa.getAdditionalActions().getOnFieldValueChanging().add(new PdfJavaScriptAction("var v = 'a b';\n x = \"it's\";"));
		List<Object> seen = new ArrayList<Object>();
		// The bounds 10, 20, 100, 30 come out as 10, 50, 100, 30, the second value being 20+30.
		// The CMYK background 0, 0.5, 1, 0.25 becomes #bf6000 (R = 255×1×0.75 ≈ 191, G =
		// 255×0.5×0.75 ≈ 96, B = 0), followed by its device-cmyk form.
		BaseWidgetHashtable table = table(wa, seen);
		// the nameless widget gets its index; the hidden separator glues it to the parent's name
		assertEquals(Arrays.asList("text[0]", true, false, 10.0, 50.0, 100.0, 30.0, 0, "#ff0000", null,
				"#bf6000", "device-cmyk(0.0 0.5 1.0 0.25)"), seen.subList(0, 12));
		assertEquals(Arrays.asList(true, false), seen.subList(14, 16));
		// Entry 16 is the table of field events built from the additional actions.
		Hashtable<?, ?> events = (Hashtable<?, ?>) seen.get(16);
		// the link action is passed over; the script keeps its line ends and the space after a keyword
		assertEquals(Collections.singletonList("var v='a b';\nx=\"it's\";"), events.get(""));
		// the stop: one entry under "", the events; reading the full name back casts it to a string
		assertEquals(Collections.singletonMap("", events), new HashMap<Object, Object>(table));
		assertThrows(ClassCastException.class, () -> table.ImportInto(form, wa, resources));
	}

	@Test
	void namelessWidgetWithoutParentAndTableFromWeb() {
		List<Object> seen = new ArrayList<Object>();
		// With no parent field, the index stands alone as [0].
		table(new BaseWidgetAnnotation(page, null) {}, seen);
		assertEquals("[0]", seen.get(0));
		// from the web page: a JSON object under "" becomes the text table (TextField is "")
		HashMap<String, Object> map = new HashMap<String, Object>();
		// fontSize 9 goes in as an Integer and comes back unchanged from the nested table.
		map.put("", new JsonObject(new HashMap<String, Object>(Collections.singletonMap("fontSize", 9))));
		BaseWidgetHashtable fromWeb = new BaseWidgetHashtable(map) {};
		assertEquals(9, ((PdfTextAppearanceHashtable) fromWeb.get("")).get("fontSize"));
	}
}
