/*
 * Maps one index component to a colour of a base colour space through a byte table holding comps
 * bytes per entry, each byte scaled from 0-255 to 0-1 before the base space converts it to RGB.
 * With no table, the index becomes an even ramp over 0..hival. A null base gives 0 for every
 * colour.
 */
package org.jpedal.color;

/**
 * Indexed: an index into a table of colours of a base colour space
 */
public class IndexedColorSpace extends ColorSpace {

    private final ColorSpace base;
    private final int hival;
    private final byte[] lookup;

    /** grey ramp of 256 entries */
    public IndexedColorSpace() {
        // Default grey ramp: with no table, index i gives grey i/255.
        this(new DeviceGrayColorSpace(), 255, null);
    }

    public IndexedColorSpace(final ColorSpace base, final int hival, final byte[] lookup) {
        super(1498837125, 1);
        this.base = base;
        this.hival = hival;
        this.lookup = lookup;
        reset();
    }

    @Override
    public int toRGB(final float[] values) {
        if (base == null) {
            return 0;
        }
        // Rounds the value, then clamps it into 0..hival; for example 3.6 becomes 4 and -2 becomes
        // 0.
        final int index = Math.max(0, Math.min(hival, Math.round(values[0])));
        final int comps = base.getComponentCount();
        final float[] baseValues = new float[comps];
        for (int k = 0; k < comps; k++) {
            // For an RGB base (3 comps), index 4 reads bytes 12, 13 and 14. A table too short for
            // an entry gives 0 for the missing components instead of failing.
            baseValues[k] = lookup == null ? index / (float) hival : lookup.length > index * comps + k ? (lookup[index * comps + k] & 255) / 255f : 0;
        }
        return base.toRGB(baseValues);
    }

    @Override
    protected float[] defaultDecode(final int comps, final float max) {
        return new float[]{0, max};
    }
}
