/*
 * Lets Image I/O read an in-memory byte array, with the stream cached in memory so that it can
 * seek back.
 */
package com.ixleza.io;

import java.io.ByteArrayInputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * An image input stream over an array of bytes.
 */
public class ByteArrayImageInputStream extends MemoryCacheImageInputStream
{
	public ByteArrayImageInputStream(byte[] data)
	{
		super(new ByteArrayInputStream(data));
	}
}
