/*
 * Gives row-level access to a PixelMemory, and after dispose every call fails with
 * IllegalStateException. Acquired rows are the memory's own arrays, while the read-only variants
 * hand out copies.
 */
package com.ixleza.imaging.memory;

import com.ixleza.shared.Disposable;

/**
 * Reads and writes the rows of a {@link PixelMemory}. A row got from {@link #acquireScanline(int)}
 * or {@link #acquireNextScanline()} is the live row: what is written into it is in the image.
 */
public class PixelAccessor implements Disposable {
	private PixelMemory memory;
	/**
	 * Starts at 0, so the first acquireNextScanline returns row 0; each acquire then sets it to
	 * the row after.
	 */
	private int next;

	PixelAccessor(PixelMemory memory) {
		this.memory = memory;
	}

	private PixelMemory memory() {
		if (memory == null)
			throw new IllegalStateException("disposed");
		return memory;
	}

	public int getWidth() {
		return memory().getWidth();
	}

	public int getHeight() {
		return memory().getHeight();
	}

	public int getRowStride() {
		return memory().getRowStride();
	}

	public byte[] acquireScanline(int y) {
		next = y + 1;
		return memory().row(y);
	}

	/**
	 * @return the row after the last one acquired, row 0 first
	 */
	public byte[] acquireNextScanline() {
		return acquireScanline(next);
	}

	/**
	 * Does nothing, since acquired rows are written directly.
	 */
	public void releaseScanline() {
	}

	/**
	 * Copies row y into buffer (as many bytes as both hold).
	 */
	public void getReadOnlyScanline(int y, byte[] buffer) {
		byte[] row = memory().row(y);
		// A buffer shorter than the row receives only its own length; a longer buffer keeps its
		// tail unchanged.
		System.arraycopy(row, 0, buffer, 0, Math.min(row.length, buffer.length));
	}

	public byte[] getReadOnlyScanline(int y) {
		return memory().row(y).clone();
	}

	public void release() {
		dispose();
	}

	@Override
	public void dispose() {
		memory = null;
	}
}
