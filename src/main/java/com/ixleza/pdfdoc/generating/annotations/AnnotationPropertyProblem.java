/*
 * A validation problem about one property of an annotation. It is tied to the page repair context,
 * carries the repair mechanism, and passes everything to the generic Problem.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/** A property of an annotation with a value that does not fit, and how to repair it. */
public class AnnotationPropertyProblem<T extends BaseAnnotation> extends Problem<T, PageRepairContext> {

    /**
     * The summary, description and consequences describe the problem; the mechanism repairs the
     * annotation in the given page context.
     */
    public AnnotationPropertyProblem(T annotation, String summary, String description, PdfRepairConsequences consequences,
            PageRepairContext context, ReparationMechanism<T, PageRepairContext> mechanism) {
        super(annotation, summary, description, consequences, context, mechanism);
    }
}
