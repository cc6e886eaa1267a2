/*
 * Lets each document part build its own repair context and report the problems it finds into a
 * shared list.
 */
package com.ixleza.validation;

/**
 * A part of a document that can be validated: it makes its repair context from its parent's and adds the
 * problems it finds to a list.
 */
public interface Validatable {
    RepairContext makeRepairContext(Object parentObject);

    void validate(ProblemList problemList, RepairContext context);
}
