/*
 * Repairs a line annotation that has a leader line extension but no leader line by dropping the
 * extension.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/** A leader line extension without a leader line: the extension goes. */
class LeaderLineRepair extends ReparationMechanism<LineAnnotation, PageRepairContext> {

	LeaderLineRepair(LineAnnotation annotation) {
		this.annotation = annotation;
	}

	final LineAnnotation annotation;

	@Override public void task(Problem<LineAnnotation, PageRepairContext> problem, PageRepairContext repairContext) {
		// The extension length on the problem's source is set to 0.0, which removes the extension.
		problem.getSource().setLeaderLineExtensionLength(0.0);
	}
}
