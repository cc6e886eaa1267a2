/*
 * Gives every engine the same Graphics2D, created once from the image, so any setting one engine
 * leaves on it is seen by the next. The colour model comes from the image for palette matching.
 */
package com.ixleza.annotate.renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Draws on a BufferedImage.
 */
public class BufferedImageRenderEnvironment extends RenderEnvironment {
	private final BufferedImage image;
	private final Graphics2D graphics;

	public BufferedImageRenderEnvironment(BufferedImage image) {
		this.image = image;
		this.graphics = image.createGraphics();
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public Graphics2D getGraphics() {
		return graphics;
	}

	@Override
	public ColorModel getColorModel() {
		return image.getColorModel();
	}
}
