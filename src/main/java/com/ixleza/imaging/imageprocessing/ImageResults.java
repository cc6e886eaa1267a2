/*
 * Holds the image a command produced; a new instance has no image until setImage is called.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;

/**
 * What a command gives back: its image, and in subclasses whatever else it found.
 */
public class ImageResults {
	private AtalaImage image;

	public ImageResults() {
	}

	public AtalaImage getImage() {
		return image;
	}

	public void setImage(AtalaImage image) {
		this.image = image;
	}
}
