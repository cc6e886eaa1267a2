/*
 * Holds an immutable resolution pair and its unit; the decoders build one per image and attach it
 * with setResolution. Equality compares both axes and the unit, while the hash uses only the axes,
 * which still gives equal objects the same hash.
 */
package com.ixleza.imaging;

/**
 * A horizontal and vertical resolution.
 */
public class Dpi {
	private final double x;
	private final double y;
	private final ResolutionUnit units;

	public Dpi(double x, double y, ResolutionUnit units) {
		this.x = x;
		this.y = y;
		this.units = units;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public ResolutionUnit getUnits() {
		return units;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Dpi))
			return false;
		Dpi d = (Dpi) obj;
		return d.x == x && d.y == y && d.units == units;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return x + "x" + y + " " + units;
	}
}
