/*
 * Hands out images one at a time with acquireNext while hasMoreImages is true; an acquired image
 * is handed back with release.
 */
package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;

/**
 * A sequence of images, handed out one at a time and given back when no longer used.
 */
public abstract class ImageSource {
	public abstract boolean hasMoreImages();

	public abstract AtalaImage acquireNext();

	public abstract void release(AtalaImage image);

	public abstract boolean getTotalImagesKnown();

	public abstract int getTotalImages();
}
