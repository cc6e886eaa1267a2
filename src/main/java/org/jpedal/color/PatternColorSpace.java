/*
 * Colour space of a pattern: colours are passed straight to the underlying space, while setPattern
 * and setGraphicsState only store the transforms and graphics state in public fields for the code
 * that paints the pattern.
 */
package org.jpedal.color;

import java.awt.geom.AffineTransform;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;

/**
 * Pattern: keeps the pattern's transforms; the colour (of an uncoloured pattern) is set in the underlying space
 */
public class PatternColorSpace extends ColorSpace {

    private final ObjectStore store;
    private final ColorSpace underlying;

    public float[][] transform, ctm, matrix;
    public AffineTransform pageTransform;
    public GraphicsState gs;

    public PatternColorSpace(final ObjectStore store, final ColorSpace underlying) {
        // underlying is dereferenced here for its component count, so it must not be null at
        // construction.
        super(1146450818, underlying.getComponentCount());
        this.store = store;
        this.underlying = underlying;
    }

    @Override
    public int toRGB(final float[] values) {
        return underlying == null ? 0 : underlying.toRGB(values);
    }

    @Override
    public void setPattern(final float[][] transform, final float[][] ctm, final AffineTransform pageTransform, final float[][] matrix) {
        this.transform = transform;
        this.ctm = ctm;
        this.pageTransform = pageTransform;
        this.matrix = matrix;
    }

    @Override
    public void setGraphicsState(final GraphicsState gs) {
        this.gs = gs;
    }
}
