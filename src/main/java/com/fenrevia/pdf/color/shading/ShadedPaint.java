/*
 * Builds a Java 2D gradient from a PDF shading dictionary once, in the constructor: the function
 * is sampled at evenly spaced points and each sample is converted to RGB. The resulting stops go
 * into a linear or radial gradient whose geometry runs past the shading's ends. Painting only
 * delegates to that prebuilt gradient, so later changes to the dictionary have no effect.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.List;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.ShadingPaint;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.raw.PdfObject;

/**
 * paint of an axial (type 2) or radial (type 3) shading: its function (exponential or stitching)
 * is sampled into gradient stops, in the colour space given, placed by the ctm
 */
public class ShadedPaint implements ShadingPaint {

    /**
     * Number of function samples from s = 0 to s = 1; one extra stop at each end gives 35
     * fractions.
     */
    private static final int STOPS = 33;

    private final MultipleGradientPaint gradient;

    private int renderingType;

    public ShadedPaint(final PdfObject shading, final boolean isShapeType, final ColorSpace colorSpace, final ObjectStore store,
                       final float[][] ctm, final boolean isPrinting, final float[][] textMatrix, final boolean isSMask) {
        final int type = ((Number) shading.get("ShadingType")).intValue();
        final float[] coords = shading.getFloatArray("Coords");
        float[] domain = shading.getFloatArray("Domain");
        if (domain == null) {
            domain = new float[]{0, 1};
        }
        //a radial shading shrinking from its start is drawn from its end
        final boolean reversed = type == 3 && coords[5] < coords[2];
        // Swapping the circles makes the radius grow with s, which the focus-to-rim model of
        // RadialGradientPaint needs. The colours still run in the original direction because t
        // uses 1 - s below.
        final float[] c = reversed ? new float[]{coords[3], coords[4], coords[5], coords[0], coords[1], coords[2]} : coords;
        final List<?> extend = (List<?>) shading.get("Extend");
        //the gradient runs on past the ends (axial: s from -1 to 2, radial: to 2); a side not extended
        //ends in a transparent stop (circles growing from a point have nothing before them)
        final float[] fractions = new float[STOPS + 2];
        final Color[] colors = new Color[STOPS + 2];
        for (int n = 0; n < STOPS; n++) {
            final float s = n / (float) (STOPS - 1);
            // Axial: s maps to (s + 1) / 3, so s = 0 falls at 1/3 and s = 1 at 2/3. Radial: the
            // fraction is the circle's radius over the rim radius 2r1 - r0, so r0 = 0, r1 = 10
            // gives 0 at s = 0 and 0.5 at s = 1. The 2e-4 floor keeps the stop before it above 0.
            fractions[n + 1] = type == 3 ? Math.max(2e-4f, (c[2] + s * (c[5] - c[2])) / (2 * c[5] - c[2])) : (s + 1) / 3;
            final float t = domain[0] + (reversed ? 1 - s : s) * (domain[1] - domain[0]);
            colors[n + 1] = new Color(colorSpace.toRGB(function(shading.get("Function"), t)));
        }
        // The end stops sit 1e-4 outside the sampled range, keeping the fractions strictly
        // increasing as MultipleGradientPaint requires. With NO_CYCLE their colours fill
        // everything beyond.
        fractions[0] = fractions[1] - 1e-4f;
        fractions[STOPS + 1] = fractions[STOPS] + 1e-4f;
        // The Extend index follows the swap, so Extend entry 0 still belongs to the shading's own
        // start circle.
        colors[0] = type == 3 && c[2] == 0 || extend != null && Boolean.TRUE.equals(PdfObject.deref(extend.get(reversed ? 1 : 0))) ? colors[1] : new Color(0, true);
        colors[STOPS + 1] = extend != null && Boolean.TRUE.equals(PdfObject.deref(extend.get(reversed ? 0 : 1))) ? colors[STOPS] : new Color(0, true);
        final AffineTransform at = ctm == null ? new AffineTransform()
                : new AffineTransform(ctm[0][0], ctm[0][1], ctm[1][0], ctm[1][1], ctm[2][0], ctm[2][1]);
        if (type == 3) {
            //the circles grow out of the point where their radius would be 0 (the focus) to the circle of s = 2 (the rim)
            final float k = c[2] / (c[5] - c[2]);
            gradient = new RadialGradientPaint(new Point2D.Float(2 * c[3] - c[0], 2 * c[4] - c[1]), 2 * c[5] - c[2], new Point2D.Float(c[0] - k * (c[3] - c[0]), c[1] - k * (c[4] - c[1])),
                    fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, at);
        } else {
            // The end points are s = -1 (2c0 - c1) and s = 2 (2c1 - c0), matching the fractions
            // 1/3 and 2/3 for the shading's own ends.
            gradient = new LinearGradientPaint(new Point2D.Float(2 * c[0] - c[2], 2 * c[1] - c[3]), new Point2D.Float(2 * c[2] - c[0], 2 * c[3] - c[1]),
                    fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, at);
        }
    }

    /** value of a function (type 2 exponential, type 3 stitching, or an array of one-output functions) at t */
    static float[] function(Object function, final float t) {
        function = PdfObject.deref(function);
        // An array of functions yields one output per entry, each being the first output of that
        // function at the same t.
        if (function instanceof List) {
            final List<?> list = (List<?>) function;
            final float[] out = new float[list.size()];
            for (int n = 0; n < out.length; n++) {
                out[n] = function(list.get(n), t)[0];
            }
            return out;
        }
        final PdfObject f = (PdfObject) function;
        final int type = ((Number) f.get("FunctionType")).intValue();
        if (type == 3) {
            final List<?> functions = (List<?>) f.get("Functions");
            final float[] domain = f.getFloatArray("Domain");
            final float[] bounds = f.getFloatArray("Bounds");
            final float[] encode = f.getFloatArray("Encode");
            int k = 0;
            // k counts the bounds at or below t, so a t equal to a bound goes to the later
            // subfunction. For example, Bounds [0.5], Domain [0 1], Encode [0 1 0 1] and t = 0.75
            // give k = 1, low 0.5, high 1 and x = 0.5.
            while (k < bounds.length && t >= bounds[k]) {
                k++;
            }
            final float low = k == 0 ? domain[0] : bounds[k - 1];
            final float high = k == bounds.length ? domain[1] : bounds[k];
            final float x = high == low ? encode[2 * k] : encode[2 * k] + (t - low) * (encode[2 * k + 1] - encode[2 * k]) / (high - low);
            return function(functions.get(k), x);
        }
        // Any FunctionType other than 3 is evaluated as exponential. C0 defaults to [0], C1 to [1]
        // and N to 1, which makes the output linear in t.
        float[] c0 = f.getFloatArray("C0"), c1 = f.getFloatArray("C1");
        if (c0 == null) {
            c0 = new float[]{0};
        }
        if (c1 == null) {
            c1 = new float[]{1};
        }
        final Object n = f.get("N");
        final double power = Math.pow(t, n instanceof Number ? ((Number) n).doubleValue() : 1);
        final float[] out = new float[c0.length];
        for (int k = 0; k < out.length; k++) {
            out[k] = (float) (c0[k] + power * (c1[k] - c0[k]));
        }
        return out;
    }

    @Override
    public void setRenderingType(final int type) {
        renderingType = type;
    }

    @Override
    public PaintContext createContext(final ColorModel cm, final Rectangle deviceBounds, final Rectangle2D userBounds, final AffineTransform xform, final RenderingHints hints) {
        return gradient.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    @Override
    public int getTransparency() {
        return gradient.getTransparency();
    }
}
