/*
 * Holds an object number and generation pair, fixed at construction.
 */
package com.ixleza.pdfdoc.repair;

/**
 * A page object found while repairing a document, by object number and generation.
 */
public class PageReference {
    private final int id;
    private final int generation;

    public PageReference(int id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
