/*
 * Groups renderables into one ordered, nameable renderable; rendering the list renders its
 * elements in list order, so nested lists draw depth-first.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.ArrayList;

/** A list of renderables, drawn in order. */
public class PdfDrawingList extends ArrayList<PdfRenderable> implements PdfRenderable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setName is called.
     */
    private String name;

    @Override
    public void render(PdfPageRenderer renderer) {
        for (PdfRenderable element : this)
            element.render(renderer);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
