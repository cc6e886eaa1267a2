/*
 * Records path operations (moves, lines, cubic curves and closes) in call order. When rendered, it
 * passes them to the page's drawing surface and fills the shape with one colour under the non-zero
 * winding rule. The operation list is the shared state: getPathOperations exposes it directly,
 * render draws it, and getBounds scans it for the box around every point it holds.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A path filled with a colour (non-zero winding rule). */
public class PdfPath implements PdfRenderable, Serializable {
    private static final long serialVersionUID = 1L;

    private final PdfColor color;
    private final ArrayList<PdfPathOperation> pathOperations = new ArrayList<PdfPathOperation>();
    private String name;

    public PdfPath(PdfColor color) {
        this.color = color;
    }

    public List<PdfPathOperation> getPathOperations() {
        // Returns the live list, not a copy, so operations added through it are rendered and
        // counted by getBounds.
        return pathOperations;
    }

    public void moveTo(double x, double y) {
        pathOperations.add(PdfPathOperation.moveTo(x, y));
    }

    public void lineTo(double x, double y) {
        pathOperations.add(PdfPathOperation.lineTo(x, y));
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        pathOperations.add(PdfPathOperation.curveTo(new PdfPoint(x1, y1), new PdfPoint(x2, y2), new PdfPoint(x3, y3)));
    }

    public void close() {
        pathOperations.add(PdfPathOperation.close());
    }

    /** The bounds of all the points of the path, control points included. */
    public PdfBounds getBounds() {
        // Each extreme starts at the far end of the double range, so the first point sets all
        // four.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (PdfPathOperation op : pathOperations) {
            for (PdfPoint p : op.getPoints()) {
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
        }
        // The values stay inverted only when no operation supplied a point, such as in an empty
        // path.
        if (minX > maxX)
            return PdfBounds.empty();
        // For example, points (10, 5) and (40, 25) with a control point (60, 0) give [10, 0, 50,
        // 25].
        return new PdfBounds(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(pathOperations);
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
