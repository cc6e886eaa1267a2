/*
 * Clips a text box's inset area to its bounds by intersecting the two rectangles; an empty
 * intersection clears the inset.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/** An inset area reaching out of the bounds: it is cut to them, and goes if nothing is left. */
class InsetAreaRepair extends ReparationMechanism<TextBoxAnnotation, PageRepairContext> {

	InsetAreaRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	final TextBoxAnnotation annotation;

	@Override public void task(Problem<TextBoxAnnotation, PageRepairContext> problem, PageRepairContext repairContext) {
		TextBoxAnnotation source = problem.getSource();
		PdfBounds bounds = source.getBounds();
		PdfBounds inset = source.getInsetArea();
		// The intersection takes the larger left and bottom edges and the smaller right and top
		// edges; e.g. bounds 0 to 100 and inset 80 to 150 give left 80 and right 100.
		double left = Math.max(bounds.getLeft(), inset.getLeft());
		double bottom = Math.max(bounds.getBottom(), inset.getBottom());
		double right = Math.min(bounds.getRight(), inset.getRight());
		double top = Math.min(bounds.getTop(), inset.getTop());
		// Only a positive width and height keep an inset, so edges that touch or cross set it to
		// null; PdfBounds is built from left, bottom, width and height.
		source.setInsetArea(right > left && top > bottom ? new PdfBounds(left, bottom, right - left, top - bottom) : null);
	}
}
