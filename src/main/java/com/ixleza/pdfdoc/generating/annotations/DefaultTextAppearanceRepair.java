/*
 * Repairs a text box annotation that has a problem by giving it a default text appearance built
 * from a fixed font name and TextBoxAnnotation.DEFAULT_FONT_SIZE. The repair runs through task,
 * which writes to the problem's source annotation rather than to the annotation passed to the
 * constructor.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

@SuppressWarnings("nls")

class DefaultTextAppearanceRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {

	/**
	 * Built once in the static block below and interned, so every repair uses the same String
	 * instance.
	 */
	private static final String fontName;

	static {
		// the name is stored XOR-scrambled with a five-value key
		int[] key = {72, 7, 21, 90, 121};
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			// pos % key.length cycles through the five key values, so the character at position 5
			// is paired with key[0] again.
			chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
		}
		fontName = new String(chars).intern();
	}

	DefaultTextAppearanceRepair(TextBoxAnnotation annotation) {
	this.annotation = annotation;
	
	}
	
	final TextBoxAnnotation annotation;

	/**
	 * The problem's source gets a new PdfTextAppearance on each call, replacing whatever default
	 * appearance it had.
	 */
	@Override public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext repairContext) {
		problem.getSource().setDefaultTextAppearance(new PdfTextAppearance(fontName, TextBoxAnnotation.DEFAULT_FONT_SIZE));
	}
}
