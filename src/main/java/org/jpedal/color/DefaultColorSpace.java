/*
 * DeviceRGB: the first three values are red, green and blue in 0..1, clamped and packed.
 */
package org.jpedal.color;

/**
 * DeviceRGB
 */
public class DefaultColorSpace extends ColorSpace {

    public DefaultColorSpace() {
        super(1785221209, 3);
    }

    @Override
    public int toRGB(final float[] values) {
        return rgb(values[0], values[1], values[2]);
    }
}
