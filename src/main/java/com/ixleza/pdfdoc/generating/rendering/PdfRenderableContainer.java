/*
 * Gives a container hooks around its elements, with an opaque state carried from preRender to
 * postRender on the same context.
 */
package com.ixleza.pdfdoc.generating.rendering;

/** A list of renderables that does something before and after its elements are drawn. */
public interface PdfRenderableContainer {
    /** Returns what postRender is handed back. */
    Object preRender(PageContentContext context);

    void postRender(PageContentContext context, Object state);
}
