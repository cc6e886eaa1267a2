/*
 * Abstract callout line whose subclasses flatten their points into one coordinate array.
 */
package com.ixleza.pdfdoc.generating.annotations;

/** The callout line of a free-text annotation, as the numbers of its points. */
public abstract class CalloutLine {
    public abstract double[] toDoubleArray();
}
