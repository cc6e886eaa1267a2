/*
 * Holds the geometry every annotation shares. getBounds builds the unrotated box from location and
 * size, while rotation, mirroring and the extra transform are kept apart and combined when
 * rendering. clone gives each copy its own location point and transform.
 */
package com.ixleza.annotate;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Base of all annotation data: location, size, rotation (degrees about the centre), mirroring
 * and an extra transform.
 */
public abstract class AnnotationData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private Point2D location = new Point2D.Double();
	private double width;
	private double height;
	private double rotation;
	private boolean mirroredHorizontally;
	private boolean mirroredVertically;
	private AffineTransform transform;

	@AtalaXmpProp
	public Point2D getLocation() {
		// Returns the stored point itself, so changing it moves the annotation; setLocation
		// instead stores a copy of the point it is given.
		return location;
	}

	public void setLocation(Point2D location) {
		this.location = new Point2D.Double(location.getX(), location.getY());
	}

	@AtalaXmpProp
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	@AtalaXmpProp
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@AtalaXmpProp
	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public AffineTransform getTransform() {
		// The stored transform itself, or null when none is set.
		return transform;
	}

	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}

	public boolean isMirroredHorizontally() {
		return mirroredHorizontally;
	}

	public boolean isMirroredVertically() {
		return mirroredVertically;
	}

	/**
	 * Sets whether the annotation is drawn mirrored in the given direction.
	 */
	public void mirror(MirrorDirection direction, boolean mirrored) {
		// Any direction other than HORIZONTAL sets the vertical flag.
		if (direction == MirrorDirection.HORIZONTAL)
			mirroredHorizontally = mirrored;
		else
			mirroredVertically = mirrored;
	}

	public Rectangle2D getBounds() {
		// Rotation, mirroring and transform are not applied, so this is the box before rendering
		// turns it.
		return new Rectangle2D.Double(location.getX(), location.getY(), width, height);
	}

	/**
	 * Copies the annotation; location and transform are copied, style objects are shared.
	 */
	public Object clone() {
		try {
			AnnotationData copy = (AnnotationData) super.clone();
			copy.location = (Point2D) location.clone();
			if (transform != null)
				copy.transform = (AffineTransform) transform.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
