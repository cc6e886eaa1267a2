/*
 * Tracks, for one page or form, which global resources of one kind it refers to, together with
 * their mid-level objects. refer checks the name through hasResource, has the subclass build the
 * object once, and returns the local name, which is the prefix followed by the global name. The
 * map keeps the order of first reference.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.PdfException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resources of one kind that a page or form refers to, made from the document's global resources
 * of the same name.
 */
public abstract class PdfLocalResourceManager<T> {
    private final ResourceFactory<T> factory;
    private final Map<String, T> resources = new LinkedHashMap<String, T>();

    protected PdfLocalResourceManager(ResourceFactory<T> factory) {
        this.factory = factory;
    }

    /** The mid-level object of the global resource of the name. */
    protected abstract T makeMLPdfObjectForGlobalResource(String name, GlobalResources globalResources);

    protected abstract boolean hasResource(String name, GlobalResources globalResources);

    /**
     * The local name under which the page or form refers to the global resource of the name; the mid-level
     * object is made at the first reference.
     */
    public String refer(String name, GlobalResources globalResources) {
        // An unknown name throws a PdfException carrying the name, before anything is stored.
        if (!hasResource(name, globalResources))
            throw new PdfException(name);
        // Repeat references reuse the first object, so makeMLPdfObjectForGlobalResource runs at
        // most once for each name.
        if (!resources.containsKey(name))
            resources.put(name, makeMLPdfObjectForGlobalResource(name, globalResources));
        return getLocalName(name);
    }

    /** The mid-level objects of the resources referred to, by their global names. */
    public Map<String, T> getResources() {
        return resources;
    }

    public String getLocalName(String name) {
        // A subclass prefix of "R" turns the global name "Im1" into the local name "RIm1".
        return getPrefix() + name;
    }

    /** The prefix of the local names; none of its own. */
    protected String getPrefix() {
        return "";
    }
}
