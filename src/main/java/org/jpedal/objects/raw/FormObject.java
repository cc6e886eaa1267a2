/*
 * A form field or annotation that works out its bounding rectangle from its Rect array.
 */
package org.jpedal.objects.raw;

import java.awt.Rectangle;

/**
 * a form field or annotation
 */
public class FormObject extends PdfObject {

    private Rectangle boundingRectangle;

    public FormObject(final String ref) {
        super(ref);
    }

    /** the Rect as x, y, width, height (kept, so callers may change it) */
    public Rectangle getBoundingRectangle() {
        // The rectangle is built only on the first call, so later changes to Rect are not seen. A
        // missing or short Rect gives an empty rectangle at 0, 0.
        if (boundingRectangle == null) {
            final float[] rect = getFloatArray(573911876);
            if (rect == null || rect.length < 4) {
                boundingRectangle = new Rectangle();
            } else {
                // Corners may come in either order: Rect 100, 200, 50, 20 gives x 50, y 20, width
                // 50 and height 180. The casts truncate.
                final float x = Math.min(rect[0], rect[2]), y = Math.min(rect[1], rect[3]);
                boundingRectangle = new Rectangle((int) x, (int) y, (int) (Math.max(rect[0], rect[2]) - x), (int) (Math.max(rect[1], rect[3]) - y));
            }
        }
        return boundingRectangle;
    }
}
