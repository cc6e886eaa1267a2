/*
 * Carries the drawing state a content stream changes: transform matrices, stroke and fill colour
 * spaces, dash pattern, clip, fill type and paint, and the ColorParams. Colours are looked up
 * through the colour spaces, and alpha and blend mode through ColorParams. clone copies ctm,
 * matrix and dashArray, so the copy can change those on its own. Colour spaces, ColorParams, clip
 * and fill paint stay shared, so they must be replaced rather than changed in place to keep a
 * saved state apart.
 */
package org.jpedal.objects;

import java.awt.Paint;
import java.awt.Shape;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.DeviceGrayColorSpace;
import org.jpedal.color.ShadingPaint;

/**
 * the graphics state of a content stream: transform, colour spaces, dash, fill, clip and colour parameters
 */
public class GraphicsState implements Cloneable {

    public float[][] ctm = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    public float x, y;

    public float[][] matrix = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    public ColorSpace fillColorSpace = new DeviceGrayColorSpace(), strokeColorSpace = new DeviceGrayColorSpace();

    public float[] dashArray = new float[0];

    public int dashPhase;

    private ColorParams colorParams = new ColorParams();

    private Shape clippingShape;

    private int fillType;

    private ShadingPaint fillPaint;

    @Override
    public Object clone() {
        try {
            final GraphicsState copy = (GraphicsState) super.clone();
            copy.ctm = copy2D(ctm);
            copy.matrix = copy2D(matrix);
            copy.dashArray = dashArray.clone();
            return copy;
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies row by row, so rows of any length are kept as they are.
     */
    private static float[][] copy2D(final float[][] values) {
        final float[][] copy = new float[values.length][];
        for (int n = 0; n < values.length; n++) {
            copy[n] = values[n].clone();
        }
        return copy;
    }

    /** alpha of stroke (1) or fill (2) */
    public float getAlpha(final int type) {
        return type == 1 ? colorParams.strokeAlpha : colorParams.fillAlpha;
    }

    public ColorParams getColorParams() {
        return colorParams;
    }

    public void setColorParams(final ColorParams colorParams) {
        this.colorParams = colorParams;
    }

    public int getBlendMode() {
        return colorParams.blendMode;
    }

    public Paint getStrokeColor() {
        return strokeColorSpace.getColor();
    }

    /** the shading paint when filling with a shading, else the fill colour */
    public Paint getFillColor() {
        // Fill type 2 with no paint set falls back to the fill colour space.
        return fillType == 2 && fillPaint != null ? fillPaint : fillColorSpace.getColor();
    }

    public void setDashPhase(final int dashPhase) {
        this.dashPhase = dashPhase;
    }

    public void setDashArray(final float[] dashArray) {
        // Stored without copying; clone copies it later.
        this.dashArray = dashArray;
    }

    public Shape getClippingShape() {
        return clippingShape;
    }

    public void setFillType(final int fillType) {
        this.fillType = fillType;
    }

    public void setFillPaint(final ShadingPaint fillPaint) {
        this.fillPaint = fillPaint;
    }
}
