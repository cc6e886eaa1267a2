/*
 * Turns an image's pixel size into points using its resolution: 600 pixels at 300 dpi gives 144,
 * which is two inches.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/** Converts image sizes to PDF units (1/72 inch). */
final class AtalaImageCoordinateConverter
{
    private AtalaImageCoordinateConverter()
    {
    }

    /** @return the image's size at its resolution, placed at the origin */
    static PdfBounds toPdfImageSize(AtalaImage image)
    {
        Dpi dpi = image.getResolution();
        // Floating-point division means a zero resolution gives infinity rather than an exception.
        return new PdfBounds(0, 0, image.getWidth() * 72.0 / dpi.getX(), image.getHeight() * 72.0 / dpi.getY());
    }
}
