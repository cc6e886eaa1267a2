/*
 * Grey colour space with one component: toRGB passes that single value to rgb as red, green and
 * blue alike.
 */
package org.jpedal.color;

/**
 * DeviceGray
 */
public class DeviceGrayColorSpace extends ColorSpace {

    public DeviceGrayColorSpace() {
        super(1568372915, 1);
    }

    @Override
    public int toRGB(final float[] values) {
        return rgb(values[0], values[0], values[0]);
    }
}
