/*
 * Base for colour spaces: a subclass supplies the component count and toRGB, and this class keeps
 * the current colour as an AWT Color built through it. setColor and reset both convert through
 * toRGB. createImage unpacks bit-packed samples, maps each through a Decode range and converts the
 * image pixel by pixel. rgb packs 0..1 floats into a 0xRRGGBB int.
 */
package org.jpedal.color;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.PdfObject;

/**
 * a PDF colour space: holds the current colour set in it and converts colour values and image samples to RGB
 */
public abstract class ColorSpace implements Cloneable {

    private final int id;

    /**
     * The number of values one colour in this space takes; setColor and reset size their arrays by
     * it.
     */
    private final int componentCount;

    protected Color currentColor;

    protected boolean isHires, isShapeType;

    /**
     * reset runs here and calls toRGB before a subclass's constructor body has run, so toRGB must
     * not need fields that body sets.
     */
    protected ColorSpace(final int id, final int componentCount) {
        this.id = id;
        this.componentCount = componentCount;
        reset();
    }

    /** RGB of the colour values (in the colour space's own ranges) */
    public abstract int toRGB(float[] values);

    public int getComponentCount() {
        return componentCount;
    }

    /** set the current colour from count values */
    public void setColor(final float[] values, final int count) {
        // Missing values stay 0 and extra values are dropped: a count of 1 in a 3-component space
        // gives [v, 0, 0].
        final float[] comps = new float[componentCount];
        System.arraycopy(values, 0, comps, 0, Math.min(count, componentCount));
        currentColor = new Color(toRGB(comps));
    }

    public Color getColor() {
        return currentColor;
    }

    /** back to the initial colour (all values 0, or 1 for the black of CMYK) */
    public void reset() {
        // Four components are treated as CMYK, so reset gives black through K = 1 instead of
        // white.
        final float[] initial = new float[componentCount];
        if (componentCount == 4) {
            initial[3] = 1;
        }
        currentColor = new Color(toRGB(initial));
    }

    public void setHires(final boolean isHires) {
        this.isHires = isHires;
    }

    public int getID() {
        return id;
    }

    public int getAlternateID() {
        return -1;
    }

    public void setPattern(final float[][] transform, final float[][] ctm, final AffineTransform pageTransform, final float[][] matrix) {
    }

    public void setGraphicsState(final GraphicsState gs) {
    }

    public void setShapeType(final boolean isShapeType) {
        this.isShapeType = isShapeType;
    }

    public void releaseResources() {
    }

    public boolean hasImageConversion() {
        return false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** range of each value when no Decode array is given */
    protected float[] defaultDecode(final int comps, final float max) {
        // Every component gets the range 0 to 1, stored as a pair at indexes 2n and 2n + 1.
        final float[] decode = new float[comps * 2];
        for (int n = 0; n < comps; n++) {
            decode[n * 2 + 1] = 1;
        }
        return decode;
    }

    /**
     * image of w x h samples of depth bits and comps values each (rows start on a byte), mapped through decode
     */
    public BufferedImage createImage(final byte[] data, final int w, final int h, float[] decode, final int depth, final int comps, final boolean opaque, final PdfObject pdfObject) {
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The largest sample value: 255 for depth 8, 1 for depth 1.
        final float max = (1 << depth) - 1;
        // A missing or short Decode array falls back to 0..1 for each component.
        if (decode == null || decode.length < comps * 2) {
            decode = defaultDecode(comps, max);
        }
        // Each row is padded to whole bytes: w = 3 with one component at depth 1 needs 3 bits but
        // takes 8.
        final int rowBits = ((w * comps * depth + 7) / 8) * 8;
        final float[] values = new float[comps];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < comps; k++) {
                    final int sample = readBits(data, y * rowBits + (x * comps + k) * depth, depth);
                    // A linear map of 0..max onto the Decode pair. At depth 8 with decode [0, 1],
                    // sample 128 gives 128/255, about 0.502; decode [1, 0] inverts this to about
                    // 0.498.
                    values[k] = decode[k * 2] + sample * (decode[k * 2 + 1] - decode[k * 2]) / max;
                }
                image.setRGB(x, y, toRGB(values));
            }
        }
        return image;
    }

    /**
     * Reads bits most significant first, starting at bitOffset. Bytes past the end of data count
     * as zero bits instead of throwing.
     */
    private static int readBits(final byte[] data, final int bitOffset, final int bits) {
        int value = 0;
        for (int n = 0; n < bits; n++) {
            final int bit = bitOffset + n;
            final int b = bit / 8 < data.length ? data[bit / 8] : 0;
            value = (value << 1) | ((b >> (7 - bit % 8)) & 1);
        }
        return value;
    }

    protected static int rgb(final float r, final float g, final float b) {
        // Each channel is scaled to 0..255 and packed as red, green and blue from the high byte
        // down, with no alpha bits.
        return (clip(r) << 16) | (clip(g) << 8) | clip(b);
    }

    private static int clip(final float value) {
        // Rounds and then clamps: 0.5 gives 128, 1.2 gives 255 and -0.1 gives 0.
        return Math.max(0, Math.min(255, Math.round(value * 255)));
    }
}
