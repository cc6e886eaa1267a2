/*
 * Holds stroke and fill alpha, both fully opaque at first, and a blend mode code. clone gives an
 * independent copy because every field is primitive.
 */
package org.jpedal.objects;

/**
 * colour parameters of the graphics state: stroke and fill alpha, blend mode
 */
public class ColorParams implements Cloneable {

    public float strokeAlpha = 1, fillAlpha = 1;

    public int blendMode = 1111314299;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
