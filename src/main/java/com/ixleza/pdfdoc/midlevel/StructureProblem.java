/*
 * A validation problem about document structure, tied to Object parts and a RepairState context.
 * The constructor passes every argument straight to Problem and adds no checks or state.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * A problem with the structure of a document: its cross-reference table, page tree or stream lengths.
 */
public class StructureProblem extends Problem<Object, RepairState> {
    public StructureProblem(Object partWithProblem, String summary, String description,
            PdfRepairConsequences consequences, RepairState context, ReparationMechanism<Object, RepairState> mechanism) {
        super(partWithProblem, summary, description, consequences, context, mechanism);
    }
}
