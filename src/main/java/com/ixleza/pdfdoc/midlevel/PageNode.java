/*
 * Base of the page tree nodes; it holds the parent link and, for nodes read from a file, the
 * reader's proxy for that page, and subclasses supply resources.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;

import java.util.List;

/**
 * A node of the page tree: a page or a node of pages.
 */
public abstract class PageNode extends DelayableObject {
    private PageTree parent;
    private PageReference sourceProxy;

    @PdfProperty(flags = 5)
    public final PageTree getParent() {
        return parent;
    }

    public final void setParent(PageTree value) {
        parent = value;
    }

    /**
     * The proxy of the page in the file this node was read from, or null.
     */
    public final PageReference getSourceProxy() {
        return sourceProxy;
    }

    public final void setSourceProxy(PageReference value) {
        sourceProxy = value;
    }

    /**
     * Records the source proxy only when a reader and a reference are given and the reference's
     * object is this very dictionary, compared by identity; it then lets the superclass read the
     * properties.
     */
    @Override
    protected void initializePdfProperties(DocumentReader reader, List<PropertyAccessor> properties, PdfDictionary dict, boolean isEmbedded, ObjectReference ref) {
        if (reader != null && ref != null && ref.getObj() == dict) {
            setSourceProxy(reader.getProxyCache().getProxy(ref));
        }
        super.initializePdfProperties(reader, properties, dict, isEmbedded, ref);
    }

    /**
     * The resources of the node; a page has its own, a node of pages none here.
     */
    public PdfResources getResources() {
        return null;
    }
}
