/*
 * Records the size of each tracked memory block by its owner, comparing owners by identity so that
 * equal but distinct objects stay separate entries.
 */
package com.ixleza.imaging.memory;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The memory blocks known to the tracker, keyed by the object that owns each block.
 */
final class MemoryEntryCollection {
	private final Map<Object, MemoryEntry> entries = new IdentityHashMap<Object, MemoryEntry>();

	boolean hasEntry(Object key) {
		return entries.containsKey(key);
	}

	void add(Object key, long size) {
		// Adding an owner again replaces its earlier entry.
		entries.put(key, new MemoryEntry(this, key, size));
	}

	long removeEntry(Object key) {
		MemoryEntry entry = entries.remove(key);
		// An owner with no entry frees 0 bytes.
		return entry == null ? 0 : entry.getSize();
	}
}
