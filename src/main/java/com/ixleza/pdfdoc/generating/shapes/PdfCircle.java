/*
 * Draws a circle with PdfArc's full-turn curves, closes the path, and either fills it or strokes
 * it inside one begin/end bracket of the surface.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.List;

/** A circle, either stroked with a line width or filled. */
public class PdfCircle implements PdfRenderable, Serializable {
    private static final long serialVersionUID = 1L;

    private final PdfPoint center;
    private final double radius;
    private final PdfColor color;
    private final double strokeWidth;
    private final boolean filled;
    private String name;

    /** A stroked circle. */
    public PdfCircle(PdfPoint center, double radius, PdfColor color, double strokeWidth) {
        this(center, radius, color, strokeWidth, false);
    }

    /** A filled circle. */
    public PdfCircle(PdfPoint center, double radius, PdfColor fillColor) {
        // The zero stroke width is never used, because a filled circle takes the fill branch.
        this(center, radius, fillColor, 0, true);
    }

    private PdfCircle(PdfPoint center, double radius, PdfColor color, double strokeWidth, boolean filled) {
        this.center = center;
        this.radius = radius;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.filled = filled;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        // A 0 to 360 sweep gives four 90-degree curves. The returned list is a mutable ArrayList,
        // so the close can be appended to it.
        List<PdfPathOperation> ops = PdfArc.arcOperations(center, radius, 0, 360);
        ops.add(PdfPathOperation.close());
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(ops);
        if (filled)
            surface.fill(PdfFillMethod.NON_ZERO_WINDING, color);
        else
            surface.stroke(new PdfLineStyle(strokeWidth), color);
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
