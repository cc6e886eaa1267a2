/*
 * Allocates an image's pixels as one byte array per scanline, reports their size to
 * PixelMemoryTracker and reports them freed on the first dispose. Accessors read and write those
 * arrays; once the memory is disposed, both acquiring an accessor and reading a row throw
 * IllegalStateException.
 */
package com.ixleza.imaging.memory;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.shared.Disposable;

/**
 * The pixels of an image: one row of {@link #getRowStride()} bytes per scanline. The rows are read
 * and written through {@link PixelAccessor}s; the memory is reported to {@link PixelMemoryTracker}
 * until it is disposed.
 */
public class PixelMemory implements Disposable {
	private final int width;
	private final int height;
	private final PixelFormat pixelFormat;
	private final int rowStride;
	private byte[][] rows;

	public PixelMemory(int width, int height, PixelFormat pixelFormat) {
		this.width = width;
		this.height = height;
		this.pixelFormat = pixelFormat;
		this.rowStride = PixelFormatUtilities.rowStride(pixelFormat, width);
		this.rows = new byte[height][rowStride];
		// The size is taken as a long so that a stride and height whose product exceeds int range
		// are still reported correctly; a zero size is never reported.
		long size = (long) rowStride * height;
		if (size > 0)
			PixelMemoryTracker.getMemory().memoryAllocated(this, size);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public PixelFormat getPixelFormat() {
		return pixelFormat;
	}

	public int getRowStride() {
		return rowStride;
	}

	public boolean isDisposed() {
		return rows == null;
	}

	public PixelAccessor acquirePixelAccessor() {
		if (rows == null)
			throw new IllegalStateException("disposed");
		return new PixelAccessor(this);
	}

	byte[] row(int y) {
		if (rows == null)
			throw new IllegalStateException("disposed");
		return rows[y];
	}

	@Override
	public void dispose() {
		if (rows == null)
			return;
		// This is the same test as in the constructor, so memory is freed in the tracker only when
		// it was allocated there; a second dispose returns early.
		boolean tracked = (long) rowStride * height > 0;
		rows = null;
		if (tracked)
			PixelMemoryTracker.getMemory().memoryFreed(this);
	}
}
