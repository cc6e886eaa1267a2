/*
 * Each RGB channel is one minus its ink plus black, capped at 1: C 0.2 with K 0.5 gives red 0.3.
 */
package org.jpedal.color;

/**
 * DeviceCMYK (converted as 1 - min(1, component + black))
 */
public class DeviceCMYKColorSpace extends ColorSpace {

    public DeviceCMYKColorSpace() {
        super(1498297433, 4);
    }

    @Override
    public int toRGB(final float[] values) {
        final float k = values[3];
        return rgb(1 - Math.min(1, values[0] + k), 1 - Math.min(1, values[1] + k), 1 - Math.min(1, values[2] + k));
    }
}
