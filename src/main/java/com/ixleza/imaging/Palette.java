/*
 * Keeps a fixed-size array of colours through which indexed pixel values are looked up. The
 * constructors and grayRamp fill it with black or a grey ramp, setEntry replaces single slots, and
 * getClosestPaletteIndex maps any colour back to an index for writers of indexed pixels.
 */
package com.ixleza.imaging;

/**
 * The colour table of an indexed image.
 */
public class Palette {
	private final Color[] entries;

	public Palette(int colors) {
		entries = new Color[colors];
		for (int i = 0; i < colors; i++)
			entries[i] = new Color(0, 0, 0);
	}

	public Palette(PaletteType type) {
		this(type == PaletteType.BLACK_AND_WHITE ? 2 : 256);
		for (int i = 0; i < entries.length; i++) {
			// Spreads 0..255 evenly: with 2 entries index 1 gives 255, and with 256 entries index
			// i gives i.
			int v = i * 255 / (entries.length - 1);
			entries[i] = new Color(v, v, v);
		}
	}

	/**
	 * A grey ramp of the given number of entries, black to white.
	 */
	static Palette grayRamp(int colors) {
		Palette p = new Palette(colors);
		for (int i = 0; i < colors; i++) {
			// A single entry would divide by zero, so it is black.
			int v = colors == 1 ? 0 : i * 255 / (colors - 1);
			p.entries[i] = new Color(v, v, v);
		}
		return p;
	}

	public int getColors() {
		return entries.length;
	}

	public Color getEntry(int index) {
		return entries[index];
	}

	public void setEntry(int index, Color color) {
		entries[index] = color;
	}

	/**
	 * @return the index of the entry nearest to the colour (squared RGB distance)
	 */
	public int getClosestPaletteIndex(Color color) {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < entries.length; i++) {
			Color e = entries[i];
			int dr = e.getR() - color.getR(), dg = e.getG() - color.getG(), db = e.getB() - color.getB();
			int d = dr * dr + dg * dg + db * db;
			// Strict less-than keeps the lowest index on ties; an empty palette returns 0.
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	public Palette copy() {
		Palette p = new Palette(entries.length);
		// Color objects are shared, but the arrays are separate, so setEntry on one palette does
		// not change the other.
		System.arraycopy(entries, 0, p.entries, 0, entries.length);
		return p;
	}
}
