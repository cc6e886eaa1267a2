/*
 * Immutable pair describing image samples: bits per component and components per pixel, such as 8
 * and 3 for an 8-bit RGB image.
 */
package org.jpedal.parser.image.data;

/**
 * sample layout of an image: bits per value and values per pixel
 */
public class ImageData {

    private final int depth, compCount;

    public ImageData(final int depth, final int compCount) {
        this.depth = depth;
        this.compCount = compCount;
    }

    public int getDepth() {
        return depth;
    }

    public int getCompCount() {
        return compCount;
    }
}
