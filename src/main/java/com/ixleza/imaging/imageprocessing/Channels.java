/*
 * Picks channels by their position within a pixel; ALL_CHANNELS selects all four at once.
 */
package com.ixleza.imaging.imageprocessing;

import java.util.EnumSet;

/**
 * The channels of a pixel, in the order they are stored (B, G, R, A; C, M, Y, K; grey, alpha).
 */
public enum Channels {
	CHANNEL_1,
	CHANNEL_2,
	CHANNEL_3,
	CHANNEL_4;

	public static final EnumSet<Channels> ALL_CHANNELS = EnumSet.allOf(Channels.class);
}
