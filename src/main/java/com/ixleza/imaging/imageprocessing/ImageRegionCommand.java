/*
 * Turns a whole-image command into one that writes into a prepared destination: it builds an empty
 * image of the same size, pixel format and resolution, with a copy of any palette, and passes
 * source, destination and full bounds to the subclass. The caller then gets back either that
 * destination or the image the subclass returned.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A command that writes its result into a new image the size of the region it works on (the
 * whole image), in the source's pixel format and palette.
 */
public abstract class ImageRegionCommand extends ImageCommand {

    @Override
    protected final AtalaImage performActualCommand(AtalaImage image, AtomicReference<ImageResults> results) {
        Rectangle bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        AtalaImage dest = new AtalaImage(bounds.width, bounds.height, image.getPixelFormat());
        if (image.getPalette() != null)
            dest.setPalette(image.getPalette().copy());
        dest.setResolution(image.getResolution());
        // A non-null result replaces the prepared destination, which is then disposed.
        AtalaImage result = performActualCommand(image, dest, bounds, results);
        if (result == null)
            return dest;
        dest.dispose();
        return result;
    }

    /**
     * @return the result image, or null when the result is in destImage
     */
    protected abstract AtalaImage performActualCommand(AtalaImage inputImage, AtalaImage destImage,
            Rectangle bounds, AtomicReference<ImageResults> results);
}
