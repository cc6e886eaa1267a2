/*
 * Fills a fixed rectangle with one colour: on render it adds the bounds as a rectangle to the
 * page's drawing surface and fills it under the non-zero winding rule, between begin and end calls
 * on that surface. Bounds and colour are fixed at construction; only the name can change.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.io.Serializable;

/** A rectangle filled with a colour. */
public class PdfRectangle implements PdfRenderable, Serializable {
    private static final long serialVersionUID = 1L;

    private final PdfBounds bounds;
    private final PdfColor color;
    private String name;

    public PdfRectangle(PdfBounds bounds, PdfColor color) {
        this.bounds = bounds;
        this.color = color;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addRect(bounds);
        surface.fill(PdfFillMethod.NON_ZERO_WINDING, color);
        surface.end();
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
