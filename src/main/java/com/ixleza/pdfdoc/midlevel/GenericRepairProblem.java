/*
 * Specializes Problem so the part with the problem can be any object, with a RepairState as
 * context. The constructor passes every argument unchanged to Problem and adds no state.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

@AtalaInternal
public class GenericRepairProblem extends Problem<Object, RepairState> {
	public GenericRepairProblem(Object partWithProblem, String summary, String description, PdfRepairConsequences consequences, RepairState context, ReparationMechanism<Object,RepairState> mechanism) {
		super(partWithProblem, summary, description, consequences, context, mechanism);
	}
}
