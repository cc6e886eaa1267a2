/*
 * Draws a named image resource of the document into a rectangle when rendered, and carries an
 * optional name for the renderable interface. The image name is fixed at construction, while
 * setLocation can move the bounds.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;

/** An image resource of the document drawn into bounds. */
public class PdfImageShape implements PdfRenderable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String imageName;
    private PdfBounds bounds;
    private String name;

    public PdfImageShape(String imageName, PdfBounds bounds) {
        this.imageName = imageName;
        this.bounds = bounds;
    }

    /** Moves the image's lower left corner to the point; the size stays. */
    public void setLocation(PdfPoint location) {
        // Builds new bounds because PdfBounds is immutable; the width and height carry over. For
        // example, bounds [10, 20, 100, 50] moved to (0, 0) become [0, 0, 100, 50].
        bounds = new PdfBounds(location.getX(), location.getY(), bounds.getWidth(), bounds.getHeight());
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.placeImage(imageName, null, bounds);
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
