/*
 * A hook the caller implements to choose, per structure and problem, a ProblemAction.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

/**
 * Decides first whether a problem in a structure is accepted; DEFAULT leaves it to the repair policy.
 */
public interface ProblemSelector {
    ProblemAction select(Object structure, BaseProblem problem);
}
