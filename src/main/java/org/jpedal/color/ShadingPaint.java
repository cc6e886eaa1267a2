/*
 * A java.awt Paint for a shading that can also be told which rendering type to use.
 */
package org.jpedal.color;

import java.awt.Paint;

/**
 * paint of a shading
 */
public interface ShadingPaint extends Paint {

    void setRenderingType(int type);
}
