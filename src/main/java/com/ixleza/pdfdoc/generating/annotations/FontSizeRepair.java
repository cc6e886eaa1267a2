/*
 * Repairs a text box whose default font size is not positive by copying the size from a new
 * TextBoxAnnotation built on the same bounds.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/** A text appearance with no positive font size: it gets the size a new text box has. */
class FontSizeRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {

	FontSizeRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	final TextBoxAnnotation annotation;

	@Override public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext repairContext) {
		TextBoxAnnotation source = problem.getSource();
		// The temporary box is only read for its starting font size; the text appearance of the
		// problem's source is the one changed.
		source.getDefaultTextAppearance().setFontSize(
				new TextBoxAnnotation(source.getBounds()).getDefaultTextAppearance().getFontSize());
	}
}
