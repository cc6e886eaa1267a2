/*
 * Subclasses implement task to carry out the repair of one problem.
 */
package com.ixleza.validation;

/**
 * Repairs a problem of a part of type S in a context of type C.
 */
public abstract class ReparationMechanism<S, C> {
    public abstract void task(Problem<S, C> problem, C context);
}
