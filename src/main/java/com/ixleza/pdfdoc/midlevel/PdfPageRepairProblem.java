/*
 * Specializes Problem for repairs that target a DelayableObject under a RepairContext.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

@AtalaInternal
public class PdfPageRepairProblem extends Problem<DelayableObject, RepairContext> {
	/**
	 * Forwards all six arguments unchanged to the Problem constructor; no extra state is kept.
	 */
	public PdfPageRepairProblem(DelayableObject partWithProblem, String summary, String description, PdfRepairConsequences consequences, RepairContext context, ReparationMechanism<DelayableObject,RepairContext> mechanism) {
		super(partWithProblem, summary, description, consequences, context, mechanism);
	}
}
