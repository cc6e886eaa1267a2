package com.ixleza.annotate.renderer;

import java.awt.Graphics2D;
import java.awt.image.ColorModel;

/**
 * The target a rendering engine draws on.
 */
public abstract class RenderEnvironment {
	/** The graphics to draw with; the same object on every call. */
	public abstract Graphics2D getGraphics();

	/** The colour model of the target's pixels. */
	public abstract ColorModel getColorModel();
}
