/*
 * Builds an arc's path as a move followed by cubic curves, then strokes it within one begin/end
 * bracket of the drawing surface. The static helper is shared with PdfCircle, which closes and
 * fills or strokes the same path.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroked arc of a circle, counter-clockwise from the start angle to the end
 * angle (degrees), drawn as Bezier curves of at most 90 degrees each.
 */
public class PdfArc implements PdfRenderable, Serializable {
    private static final long serialVersionUID = 1L;

    private final PdfPoint center;
    private final double radius;
    private final double startAngle;
    private final double endAngle;
    private final PdfColor color;
    private final double lineWidth;
    private String name;

    public PdfArc(PdfPoint center, double radius, double startAngle, double endAngle, PdfColor color,
            double lineWidth) {
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.color = color;
        this.lineWidth = lineWidth;
    }

    /** The move to the start of the arc and the curves along it. */
    static List<PdfPathOperation> arcOperations(PdfPoint center, double radius, double startAngle, double endAngle) {
        double sweep = endAngle - startAngle;
        // Brings the sweep into (0, 360] from below: start 270, end 90 gives -180 and then 180.
        // Equal angles give a full 360. A sweep above 360 is not reduced, so 0 to 450 draws more
        // than one turn.
        while (sweep <= 0)
            sweep += 360;
        // A 180-degree sweep gives 2 curves; a 100-degree sweep also gives 2, each of 50 degrees.
        int count = (int) Math.ceil(sweep / 90);
        double step = Math.toRadians(sweep / count);
        // The control-arm length is 4/3 * tan(step / 4) * radius. For a 90-degree step, tan(22.5)
        // is 0.4142, so k is about 0.5523 * radius.
        double k = 4.0 / 3 * Math.tan(step / 4) * radius;
        double a = Math.toRadians(startAngle);
        List<PdfPathOperation> ops = new ArrayList<PdfPathOperation>();
        // The move is to the start point, and each curve then ends where the next one begins.
        ops.add(PdfPathOperation.moveTo(pointAt(center, radius, a)));
        for (int i = 0; i < count; i++) {
            double b = a + step;
            PdfPoint p0 = pointAt(center, radius, a);
            PdfPoint p3 = pointAt(center, radius, b);
            // (-sin a, cos a) is the counter-clockwise tangent at angle a. The first control point
            // goes forward along it from the start, and the second goes backward from the end
            // along the tangent at b.
            ops.add(PdfPathOperation.curveTo(new PdfPoint(p0.getX() - k * Math.sin(a), p0.getY() + k * Math.cos(a)),
                    new PdfPoint(p3.getX() + k * Math.sin(b), p3.getY() - k * Math.cos(b)), p3));
            a = b;
        }
        return ops;
    }

    private static PdfPoint pointAt(PdfPoint center, double radius, double angle) {
        return new PdfPoint(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle));
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(arcOperations(center, radius, startAngle, endAngle));
        surface.stroke(new PdfLineStyle(lineWidth), color);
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
