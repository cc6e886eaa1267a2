package com.ixleza.imaging;

/**
 * A class which represents a CMYK color
 * 
 */
public class CmykColor {
	private int packedValue;

	/**
	 * Create a CMYK color from a packed value where: C in byte 3(bits 24-31),M
	 * in byte 2(bits 16-23),Y in byte 1(bits 8-15),K in byte 0(bits 0-7)
	 * 
	 * @param packedValue
	 */
	public CmykColor(int packedValue) {
		this.packedValue = packedValue;
	}

	/**
	 * Create a CmykColor with four integers where 0=all blank, 255=all full
	 * color.
	 * 
	 * @param c
	 * @param m
	 * @param y
	 * @param k
	 */
	public CmykColor(int c, int m, int y, int k) {
		if (c < 0 || c > 255 || m < 0 || m > 255 || y < 0 || y > 255 || k < 0 || k > 255)
			throw new IllegalArgumentException(messages);
		else
			this.packedValue = (c & 0xFF) << 24 | (m & 0xFF) << 16 | (y & 0xFF) << 8 | (k & 0xFF);
	}

	/**
	 * Create a CMYK color from an RGB color
	 * 
	 * @param color
	 */
	public CmykColor(Color color) {
		int c = 255 - (color.getR());
		int m = 255 - (color.getG());
		int y = 255 - (color.getB());
		int k = Math.min(c, Math.min(m, y));
		c = (c - k);
		m = (m - k);
		y = (y - k);
		double iC = 255 - k;
		c = (int) ((c / iC) * 255);
		m = (int) ((m / iC) * 255);
		y = (int) ((y / iC) * 255);
		this.packedValue = (c & 0xFF) << 24 | (m & 0xFF) << 16 | (y & 0xFF) << 8 | (k & 0xFF);
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal;
		if (!(obj instanceof CmykColor))
			retVal = false;
		else
			retVal = ((CmykColor) obj).packedValue == packedValue;
		return retVal;
	}

	@Override
	public int hashCode() {
		return packedValue;
	}

	/**
	 * Get cyan channel value
	 * 
	 * @return cyan value
	 */
	public int getC() {
		return (packedValue >> 24) & (0xFF);
	}

	/**
	 * Get magenta channel value
	 * 
	 * @return magenta value
	 */
	public int getM() {
		return (packedValue >> 16) & (0xFF);
	}

	/**
	 * Get yellow channel value
	 * 
	 * @return yellow value
	 */
	public int getY() {
		return (packedValue >> 8) & (0xFF);
	}

	/**
	 * Get black channel value
	 * 
	 * @return black value
	 */
	public int getK() {
		return packedValue & (0xFF);
	}

	/**
	 * Get the equivalent RGB color
	 * 
	 * @return a Color object initialised with equivalent RGB color values
	 */
	public Color getRgb() {
		int k = getK();
		int r = (int) ((getC()) / 255.0 * (255.0 - k) + k);
		r = Math.min(255, r);
		r = 255 - r;
		int g = (int) ((getM()) / 255.0 * (255.0 - k) + k);
		g = Math.min(255, g);
		g = 255 - g;
		int b = (int) ((getY()) / 255.0 * (255.0 - k) + k);
		b = Math.min(255, b);
		b = 255 - b;
		return new Color(r, g, b);
	}
    private static final String messages = "";
}
