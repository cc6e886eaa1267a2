/*
 * Holds a problem's name and its consequences, both fixed at construction.
 */
package com.ixleza.validation;

/**
 * A problem found while validating or repairing: a name and the consequences of repairing it.
 */
public abstract class BaseProblem {
    private final String name;
    /**
     * Typed Object here; Problem passes a PdfRepairConsequences.
     */
    private final Object consequences;

    protected BaseProblem(String name, Object consequences) {
        this.name = name;
        this.consequences = consequences;
    }

    public String getName() {
        return name;
    }

    public Object getConsequences() {
        return consequences;
    }
}
