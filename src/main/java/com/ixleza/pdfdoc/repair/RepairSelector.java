/*
 * A hook the caller implements to choose, per structure and problem, a RepairAction.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

/**
 * Decides first whether a problem in a structure is repaired; DEFAULT leaves it to the repair policy.
 */
public interface RepairSelector {
    RepairAction select(Object structure, BaseProblem problem);
}
