/*
 * Builds the vector appearances for checkbox and radio-button widgets and registers them by name
 * in a GlobalResources template collection. Each widget kind has six appearances: checked and
 * cleared, each in the normal, activated and rollover states. The get*Appearances methods pair
 * each name from the static name table with a freshly drawn DrawingTemplate, and
 * installAppearances copies those pairs into the resources. Four static colors feed
 * installDefaultAppearances; they get defaults during class initialization and can be replaced
 * through the setters, which only affect installs made afterwards.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.shapes.PdfArc;
import com.ixleza.pdfdoc.generating.shapes.PdfCircle;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;

public class DefaultWidgetTemplates {

	/**
	 * Not final, so the setters can replace these colors at any time; the static initializer gives
	 * them their starting values.
	 */
	private static PdfColor normalColor;
	private static PdfColor activatedColor;
	private static PdfColor rolloverColor;
	private static PdfColor activatedHilightColor;
	/**
	 * Holds eighteen decoded strings. Slots 0-5 and 12-17 are the twelve template names returned
	 * by the name getters, and slots 6-11 are used only as the messages of the null-color
	 * exceptions.
	 */
	private static final String[] widgetNameTable;
	
	static {
		// template names and exception messages are stored XOR-encoded
		String[] names = new String[18];
		// Decoding happens once, at class initialization, before any static method can read the
		// table.
		names[0] = decode("");
		names[1] = decode("");
		names[2] = decode("");
		names[3] = decode("");
		names[4] = decode("");
		names[5] = decode("");
		names[6] = decode("");
		names[7] = decode("");
		names[8] = decode("");
		names[9] = decode("");
		names[10] = decode("");
		names[11] = decode("");
		names[12] = decode("");
		names[13] = decode("");
		names[14] = decode("");
		names[15] = decode("");
		names[16] = decode("");
		names[17] = decode("");
		widgetNameTable = names;
		// Normal, activated and rollover start as black and the highlight as mid gray, so
		// installDefaultAppearances works without any setter being called first.
		setNormalColor(PdfColorFactory.fromRgb(0d, 0d, 0d));
		setActivatedColor(PdfColorFactory.fromRgb(0d, 0d, 0d));
		setActivatedHilightColor(PdfColorFactory.fromRgb(0.5, 0.5, 0.5));
		setRolloverColor(PdfColorFactory.fromRgb(0d, 0d, 0d));
	}

	/**
	 * Undoes the encoding by XOR-ing each character with a key picked by its position modulo 5, so
	 * the key sequence repeats every five characters; for example, characters 0 and 5 use the same
	 * key. XOR is its own inverse, so running the routine twice returns the input. The result is
	 * interned, so equal names share one String instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 84;
					break;
			}
			// Both operands fit in 16 bits, so casting back to char loses nothing.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Installs twelve appearances, the six checkbox ones and then the six radio ones, using the
	 * current static colors, and applies overwriteExisting to each name. Throws
	 * IllegalArgumentException before installing anything if the normal, activated or rollover
	 * color has been set to null.
	 */
	public static void installDefaultAppearances(GlobalResources globalResources, boolean overwriteExisting) {
		installAppearances(globalResources, overwriteExisting, getCheckAppearances(getNormalColor(), getActivatedColor(),
				getActivatedHilightColor(), getRolloverColor()));
		installAppearances(globalResources, overwriteExisting, getRadioAppearances(getNormalColor(), getActivatedColor(),
				getActivatedHilightColor(), getRolloverColor()));
	}

	public static void installAppearances(GlobalResources globalResources, boolean overwriteExisting,
			Iterable<StringDrawingTemplatePair> nameTemplateCollection) {
		// Pairs are handled in iteration order. With overwriteExisting, a repeated name means the
		// last pair wins; without it, the first pair or the template already present wins.
		for (StringDrawingTemplatePair val : nameTemplateCollection) {
			if (overwriteExisting) {
				// The existing entry is removed first, so add is only ever called for a name that
				// is not present.
				if (globalResources.getTemplates().contains(val.getName()))
					globalResources.getTemplates().remove(val.getName());
				
				globalResources.getTemplates().add(val.getName(), val.getTemplate());
			} else {
				// the overwrite option was false, and the named template already existed
				// there is no defined behavior, just skip it.
				if(!globalResources.getTemplates().contains(val.getName()))
					globalResources.getTemplates().add(val.getName(), val.getTemplate());
			}
		}
	}

	public static PdfColor getNormalColor() {
		return normalColor;
	}

	public static void setNormalColor(PdfColor normalColor) {
			DefaultWidgetTemplates.normalColor = normalColor;
		}

	public static PdfColor getActivatedColor() {
		return activatedColor;
	}

	public static void setActivatedColor(PdfColor activatedColor) {
			DefaultWidgetTemplates.activatedColor = activatedColor;
		}

	public static PdfColor getRolloverColor() {
		return rolloverColor;
	}

	public static void setRolloverColor(PdfColor rolloverColor) {
			DefaultWidgetTemplates.rolloverColor = rolloverColor;
		}

	public static PdfColor getActivatedHilightColor() {
		return activatedHilightColor;
	}

	public static void setActivatedHilightColor(PdfColor activatedHilightColor) {
			DefaultWidgetTemplates.activatedHilightColor = activatedHilightColor;
		}

	/**
	 * Each name getter reads a fixed table slot, and the slots do not follow appearance order
	 * (checked normal is 17, cleared normal is 15). Keep these indices in step with the table
	 * whenever either one changes.
	 */
	public static String getCheckboxCheckedNormalName() {
		return widgetNameTable[17];
	}

	public static String getCheckboxClearedNormalName() {
		return widgetNameTable[15];
	}

	public static String getCheckboxCheckedActivatedName() {
		return widgetNameTable[13];
	}

	public static String getCheckboxClearedActivatedName() {
		return widgetNameTable[14];
	}

	public static String getCheckboxCheckedRolloverName() {
		return widgetNameTable[4];
	}

	public static String getCheckboxClearedRolloverName() {
		return widgetNameTable[5];
	}

	public static String getRadioButtonCheckedNormalName() {
		return widgetNameTable[1];
	}

	public static String getRadioButtonClearedNormalName() {
		return widgetNameTable[16];
	}

	public static String getRadioButtonCheckedActivatedName() {
		return widgetNameTable[3];
	}

	public static String getRadioButtonClearedActivatedName() {
		return widgetNameTable[12];
	}

	public static String getRadioButtonCheckedRolloverName() {
		return widgetNameTable[2];
	}

	public static String getRadioButtonClearedRolloverName() {
		return widgetNameTable[0];
	}

	/**
	 * Returns a new list of six pairs in this order: checked and cleared normal, checked and
	 * cleared activated, checked and cleared rollover. Every call builds new templates that start
	 * from empty bounds, so editing one result never changes another. The null checks run before
	 * any drawing and use message slots 8, 6 and 7.
	 */
	public static Iterable<StringDrawingTemplatePair> getCheckAppearances(PdfColor normalColor, PdfColor activatedColor,
			PdfColor hilightColor, PdfColor rolloverColor) {

		if (normalColor == null)
			throw new IllegalArgumentException(widgetNameTable[8]);

		if (activatedColor == null)
			throw new IllegalArgumentException(widgetNameTable[6]);

		if (rolloverColor == null)
			throw new IllegalArgumentException(widgetNameTable[7]);

		ArrayList<StringDrawingTemplatePair> results = new ArrayList<StringDrawingTemplatePair>();

		results.add(new StringDrawingTemplatePair(getCheckboxCheckedNormalName(), checkboxCheckedNormalTemplate(
				normalColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getCheckboxClearedNormalName(), checkboxClearedNormalTemplate(
				normalColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getCheckboxCheckedActivatedName(),
				checkboxCheckedActivatedTemplate(activatedColor, hilightColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getCheckboxClearedActivatedName(),
				checkboxClearedActivatedTemplate(activatedColor, hilightColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getCheckboxCheckedRolloverName(), checkboxCheckedRolloverTemplate(
				rolloverColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getCheckboxClearedRolloverName(), checkboxClearedRolloverTemplate(
				rolloverColor, new DrawingTemplate(PdfBounds.empty()))));

		return results;
	}

	/**
	 * Follows the same order and construction as getCheckAppearances, but draws radio shapes and
	 * takes its null-check messages from slots 11, 10 and 9.
	 */
	public static Iterable<StringDrawingTemplatePair> getRadioAppearances(PdfColor normalColor,
			PdfColor activatedColor, PdfColor hilightColor, PdfColor rolloverColor) {

		if (normalColor == null)
			throw new IllegalArgumentException(widgetNameTable[11]);

		if (activatedColor == null)
			throw new IllegalArgumentException(widgetNameTable[10]);

		if (rolloverColor == null)
			throw new IllegalArgumentException(widgetNameTable[9]);

		ArrayList<StringDrawingTemplatePair> results = new ArrayList<StringDrawingTemplatePair>();

		results.add(new StringDrawingTemplatePair(getRadioButtonCheckedNormalName(), radioCheckedNormalTemplate(
				normalColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getRadioButtonClearedNormalName(), radioClearedNormalTemplate(
				normalColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getRadioButtonCheckedActivatedName(),
				radioCheckedActivatedTemplate(activatedColor, hilightColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getRadioButtonClearedActivatedName(),
				radioClearedActivatedTemplate(activatedColor, hilightColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getRadioButtonCheckedRolloverName(), radioCheckedRolloverTemplate(
				rolloverColor, new DrawingTemplate(PdfBounds.empty()))));
		results.add(new StringDrawingTemplatePair(getRadioButtonClearedRolloverName(), radioClearedRolloverTemplate(
				rolloverColor, new DrawingTemplate(PdfBounds.empty()))));

		return results;
	}

	/**
	 * Starts from the box outline and then appends a closed checkmark of cubic curves that begins
	 * and ends at (61.1665, 57.49902). The frame and the mark end up in one path with one color.
	 */
	private static PdfPath checkmarkPath(PdfColor color) {
		PdfPath path = boxPath(color);

		path.moveTo(61.1665, 57.49902);
		path.curveTo(
			61.1665, 57.49902, 
			77.83301, 87.16699, 
			84.6665, 97.83301);
		path.curveTo(
			91.5, 108.49902, 
			112.6665, 138.33301, 
			119.6665, 140.66602);
		path.curveTo(
			126.6665, 142.99902, 
			135.1665, 141.66602,
			135.1665, 141.66602);
		path.curveTo(
			125.8335, 129.99902, 
			101.1665, 92.16602, 
			95.6665, 82.16602);
		path.curveTo(
			90.60059, 72.95508, 
			67.0, 28.49902, 
			62.8335, 18.66602);
		path.curveTo(
			62.8335, 18.66602, 
			57.68848, 16.86035, 
			52.8335, 23.33301);
		path.curveTo(
			51.3335, 25.33301, 
			51.0415, 26.12305, 
			48.3335, 33.66602);
		path.curveTo(
			46.0, 40.16602, 
			42.16699, 49.33301,
			38.3335, 56.33301);
		path.curveTo(
			34.5, 63.33301, 
			31.0, 68.83301, 
			31.0, 68.83301);
		path.curveTo(
			31.0, 68.83301, 
			36.33789, 77.43652, 
			44.6665, 76.99902);
		path.curveTo(
			51.0, 76.66602, 
			52.3335, 71.83301, 
			54.5, 68.83301);
		path.curveTo(
			56.6665, 65.83301, 
			61.1665, 57.49902, 
			61.1665, 57.49902);
		path.close();

		return path;
	}

	/**
	 * Traces two closed rectangles. The outer one spans 0 to 165.834 in x and 0 to 166.166 in y;
	 * the inner one spans 9.8335 to 156 in x and 11 to 156 in y. They are traced in opposite
	 * directions, so if the path is filled, the nonzero and even-odd rules both leave the inner
	 * area empty. The result is a frame about 10 units thick: 9.8335 on the left, 9.834 on the
	 * right, 11 at the bottom and 10.166 at the top.
	 */
	private static PdfPath boxPath(PdfColor color) {
		PdfPath path = new PdfPath(color);

		path.moveTo(165.834, 166.166);
		path.lineTo(0.0, 166.166);
		path.lineTo(0.0, 0.0);
		path.lineTo(165.834, 0.0);
		path.close();

		path.moveTo(156.0, 11.0);
		path.lineTo(9.8335, 11.0);
		path.lineTo(9.8335, 156.0);
		path.lineTo(156.0, 156.0);
		path.close();

		return path;
	}

	/**
	 * Rollover appearances reuse the normal drawing, so they differ from the normal ones only by
	 * the color passed in.
	 */
	private static DrawingTemplate checkboxClearedRolloverTemplate(PdfColor color, DrawingTemplate template) {
		return checkboxClearedNormalTemplate(color, template);
	}

	private static DrawingTemplate checkboxCheckedRolloverTemplate(PdfColor color, DrawingTemplate template) {
		return checkboxCheckedNormalTemplate(color, template);
	}

	private static DrawingTemplate checkboxClearedActivatedTemplate(PdfColor color, PdfColor hilightColor,
			DrawingTemplate template) {
		DrawingTemplate tp = checkboxClearedNormalTemplate(color, template);
		// The rectangle takes the bounds the normal template has just set, so it spans the whole
		// appearance. Inserting it at index 0 places it ahead of the box path in the drawing list.
		PdfRectangle highlight = new PdfRectangle(tp.getBounds(), hilightColor);
		tp.getDrawingList().add(0, highlight);
		return tp;
	}

	private static DrawingTemplate checkboxCheckedActivatedTemplate(PdfColor color, PdfColor hilightColor,
			DrawingTemplate template) {
		DrawingTemplate tp = checkboxCheckedNormalTemplate(color, template);
		PdfRectangle highlight = new PdfRectangle(tp.getBounds(), hilightColor);
		tp.getDrawingList().add(0, highlight);
		return tp;
	}

	private static DrawingTemplate checkboxClearedNormalTemplate(PdfColor color, DrawingTemplate template) {
		// Only the box is drawn, but the bounds come from checkmarkPath, whose path also begins
		// with the box. The cleared and checked templates therefore get identical bounds and line
		// up when a widget switches state.
		PdfPath p = boxPath(color);
		template.setBounds(
				checkmarkPath(color).getBounds());
		template.getDrawingList().add(p);
		return template;
	}

	private static DrawingTemplate checkboxCheckedNormalTemplate(PdfColor color, DrawingTemplate template) {
		PdfPath p = checkmarkPath(color);
		template.setBounds(p.getBounds());
		template.getDrawingList().add(p);
		return template;
	}

	private static DrawingTemplate radioClearedNormalTemplate(PdfColor color, DrawingTemplate template) {
		// Uses a 218 by 218 square centered on (109, 109). The outer circle of radius 103 leaves
		// 109 - 103 = 6 units to each edge.
		template.setBounds(new PdfBounds(0.0, 0.0, 218.0, 218.0));
		PdfPoint center = new PdfPoint(109.0, 109.0);
		PdfCircle circle = new PdfCircle(center, 103.0, color, 12.0);
		template.getDrawingList().add(circle);
		// The arcs have radius 91, which is 103 minus the 12 used as the last circle argument.
		// They split the ring along the 45/225 degree diagonal, with gray 0.25 on one half and
		// gray 0.75 on the other.
		PdfArc topleftArc = new PdfArc(center, 91.0, 45.0, 225.0, PdfColorFactory.fromGray(0.25), 12.0);
		template.getDrawingList().add(topleftArc);
		PdfArc bottomRightArc = new PdfArc(center, 91.0, 225.0, 45.0, PdfColorFactory.fromGray(0.75), 12.0);
		template.getDrawingList().add(bottomRightArc);
		return template;
	}

	private static DrawingTemplate radioCheckedNormalTemplate(PdfColor color, DrawingTemplate template) {
		// Draws the complete cleared ring first, then appends a radius-48 dot so the dot follows
		// the ring in the drawing list.
		radioClearedNormalTemplate(color, template);
		PdfPoint center = new PdfPoint(109.0, 109.0);
		PdfCircle circle = new PdfCircle(center, 48.0, color);
		template.getDrawingList().add(circle);
		return template;
	}

	private static DrawingTemplate radioClearedRolloverTemplate(PdfColor color, DrawingTemplate template) {
		// As with the checkboxes, the rollover radio appearance is the normal one drawn with the
		// rollover color.
		return radioClearedNormalTemplate(color, template);
	}

	private static DrawingTemplate radioCheckedRolloverTemplate(PdfColor color, DrawingTemplate template) {
		return radioCheckedNormalTemplate(color, template);
	}

	private static DrawingTemplate radioClearedActivatedTemplate(PdfColor color, PdfColor hilightColor,
			DrawingTemplate template) {
		radioClearedNormalTemplate(color, template);
		// Adds a radius-103 disc in the highlight color and inserts it at index 0, ahead of the
		// ring and arcs.
		PdfCircle circle = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, hilightColor);
		template.getDrawingList().add(0, circle);
		return template;
	}

	private static DrawingTemplate radioCheckedActivatedTemplate(PdfColor color, PdfColor hilightColor,
			DrawingTemplate template) {
		radioCheckedNormalTemplate(color, template);
		PdfCircle circle = new PdfCircle(new PdfPoint(109.0, 109.0), 103.0, hilightColor);
		template.getDrawingList().add(0, circle);
		return template;
	}
}
