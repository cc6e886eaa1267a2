/*
 * IMAGES, BMP and BMPWITHSHAPES select what is taken out of the pages.
 */
package org.jpedal.examples.images;

/**
 * What ImageLoader takes out of the pages.
 */
public enum SourceType {
    IMAGES, BMP, BMPWITHSHAPES
}
