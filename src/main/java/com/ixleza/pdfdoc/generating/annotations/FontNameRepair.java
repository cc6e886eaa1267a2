/*
 * Repairs a text box that has no default font name by copying the font name from a new
 * TextBoxAnnotation built on the same bounds.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/** A text appearance without a font: it gets the font a new text box has. */
class FontNameRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {

	FontNameRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	final TextBoxAnnotation annotation;

	@Override public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext repairContext) {
		TextBoxAnnotation source = problem.getSource();
		// The temporary box is only read for its starting font name; the text appearance of the
		// problem's source is the one changed.
		source.getDefaultTextAppearance().setFontName(
				new TextBoxAnnotation(source.getBounds()).getDefaultTextAppearance().getFontName());
	}
}
