/*
 * Receives a MemoryUseEvent each time pixel memory use changes.
 */
package com.ixleza.imaging.memory;

import java.util.EventListener;

public interface MemoryUseEventListener extends EventListener {
	void memoryUseEventOccurred(MemoryUseEvent e);
}
