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
        final float[] fractions = new float[STOPS];
        final Color[] colors = new Color[STOPS];
        for (int n = 0; n < STOPS; n++) {
            fractions[n] = n / (float) (STOPS - 1);
            final float t = domain[0] + fractions[n] * (domain[1] - domain[0]);
            colors[n] = new Color(colorSpace.toRGB(function(shading.get("Function"), t)));
        }
        final AffineTransform at = ctm == null ? new AffineTransform()
                : new AffineTransform(ctm[0][0], ctm[0][1], ctm[1][0], ctm[1][1], ctm[2][0], ctm[2][1]);
        if (type == 3) {
            gradient = new RadialGradientPaint(new Point2D.Float(coords[3], coords[4]), Math.max(coords[5], 0.001f), new Point2D.Float(coords[0], coords[1]),
                    fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, at);
        } else {
            gradient = new LinearGradientPaint(new Point2D.Float(coords[0], coords[1]), new Point2D.Float(coords[2], coords[3]),
                    fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, at);
        }
    }

    /** value of a function (type 2 exponential, type 3 stitching, or an array of one-output functions) at t */
    static float[] function(Object function, final float t) {
        function = PdfObject.deref(function);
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
            while (k < bounds.length && t >= bounds[k]) {
                k++;
            }
            final float low = k == 0 ? domain[0] : bounds[k - 1];
            final float high = k == bounds.length ? domain[1] : bounds[k];
            final float x = high == low ? encode[2 * k] : encode[2 * k] + (t - low) * (encode[2 * k + 1] - encode[2 * k]) / (high - low);
            return function(functions.get(k), x);
        }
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
