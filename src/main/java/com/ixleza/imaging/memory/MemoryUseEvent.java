/*
 * Carries a snapshot of pixel memory use to listeners: the bytes in use, the high watermark and
 * the size of the change that raised the event.
 */
package com.ixleza.imaging.memory;

import java.util.EventObject;

/**
 * The state of the pixel memory when it changed.
 */
public class MemoryUseEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final long memoryInUse;
	private final long highWatermark;
	private final long memoryChange;

	public MemoryUseEvent(Object source, long memoryInUse, long highWatermark, long memoryChange) {
		super(source);
		this.memoryInUse = memoryInUse;
		this.highWatermark = highWatermark;
		this.memoryChange = memoryChange;
	}

	public long getMemoryInUse() {
		return memoryInUse;
	}

	public long getHighWatermark() {
		return highWatermark;
	}

	public long getMemoryChange() {
		return memoryChange;
	}
}
