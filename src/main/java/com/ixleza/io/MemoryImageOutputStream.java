/*
 * Keeps everything written in a growing byte array and tracks the furthest position written as the
 * length. A seek back followed by a write therefore overwrites bytes without shortening the
 * stream.
 */
package com.ixleza.io;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageOutputStreamImpl;

/**
 * An image output stream that keeps what is written in memory; it can be read back and its bytes taken.
 */
public class MemoryImageOutputStream extends ImageOutputStreamImpl
{
	private byte[] data = new byte[256];
	private int length;

	@Override
	public void write(int b) throws IOException
	{
		// Pending bits from bit-level writes are flushed first so that they land before this byte.
		flushBits();
		ensure(streamPos + 1);
		data[(int) streamPos++] = (byte) b;
		length = Math.max(length, (int) streamPos);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		flushBits();
		ensure(streamPos + len);
		System.arraycopy(b, off, data, (int) streamPos, len);
		streamPos += len;
		length = Math.max(length, (int) streamPos);
	}

	@Override
	public int read() throws IOException
	{
		bitOffset = 0;
		// Reads stop at the written length, not at the array's capacity, and a byte read resets
		// any bit position.
		return streamPos < length ? data[(int) streamPos++] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		bitOffset = 0;
		if (streamPos >= length)
			return len == 0 ? 0 : -1;
		int n = Math.min(len, length - (int) streamPos);
		System.arraycopy(data, (int) streamPos, b, off, n);
		streamPos += n;
		return n;
	}

	@Override
	public long length()
	{
		return length;
	}

	/** The bytes written so far. */
	public byte[] toArray()
	{
		return Arrays.copyOf(data, length);
	}

	private void ensure(long size)
	{
		// Capacity at least doubles: 256 bytes with 300 needed grows to 512.
		if (size > data.length)
			data = Arrays.copyOf(data, (int) Math.max(size, data.length * 2L));
	}
}
