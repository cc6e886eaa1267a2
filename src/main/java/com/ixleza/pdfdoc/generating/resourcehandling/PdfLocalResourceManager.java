package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * The resources of one kind that a page or form refers to, made from the document's global resources
 * of the same name.
 */
public abstract class PdfLocalResourceManager<T> {
    private final ResourceFactory<T> factory;

    protected PdfLocalResourceManager(ResourceFactory<T> factory) {
        this.factory = factory;
    }

    /** The mid-level object of the global resource of the name. */
    protected abstract T makeMLPdfObjectForGlobalResource(String name, GlobalResources globalResources);

    protected abstract boolean hasResource(String name, GlobalResources globalResources);

    /** The prefix of the local names; none of its own. */
    protected String getPrefix() {
        return "";
    }
}
