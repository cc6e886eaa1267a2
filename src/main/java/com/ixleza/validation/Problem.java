/*
 * Adds to BaseProblem the part the problem was found in, a description, the context and the
 * repairing mechanism, all fixed at construction.
 */
package com.ixleza.validation;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;

/**
 * A problem in a part of type S, found in a context of type C, with the mechanism that repairs it.
 * Its summary is its name.
 */
public abstract class Problem<S, C> extends BaseProblem {
    private final S source;
    private final String description;
    private final C context;
    /**
     * Its task method takes a problem and a context of these same types S and C.
     */
    private final ReparationMechanism<S, C> mechanism;

    protected Problem(S source, String summary, String description, PdfRepairConsequences consequences, C context,
            ReparationMechanism<S, C> mechanism) {
        // The summary becomes the base name, so getName returns it.
        super(summary, consequences);
        this.source = source;
        this.description = description;
        this.context = context;
        this.mechanism = mechanism;
    }

    public S getSource() {
        return source;
    }
}
