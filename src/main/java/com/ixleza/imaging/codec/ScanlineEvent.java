/*
 * Carries one row of pixel data and the image row number y it belongs to, from a sender to its
 * listeners; the byte array is kept as given and never copied.
 */
package com.ixleza.imaging.codec;

import java.util.EventObject;

/**
 * One row of pixel data passing between a codec and an image.
 */
public class ScanlineEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int y;
	/**
	 * This is the array the sender passed. BmpReader refills one array for every row, so a
	 * listener must copy the data it keeps before returning.
	 */
	private final byte[] data;

	public ScanlineEvent(Object source, int y, byte[] data) {
		super(source);
		this.y = y;
		this.data = data;
	}

	public int getY() {
		return y;
	}

	public byte[] getData() {
		return data;
	}
}
