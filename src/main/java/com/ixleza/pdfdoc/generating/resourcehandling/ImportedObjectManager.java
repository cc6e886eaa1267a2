/*
 * Holds one mutable list of page proxies; getPages returns that list itself, so callers add to it
 * and read it directly.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.midlevel.PageReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of what is imported from a source document: the proxies of its pages, by index.
 */
public class ImportedObjectManager {
    private final List<PageReference> pages = new ArrayList<PageReference>();

    public List<PageReference> getPages() {
        return pages;
    }
}
