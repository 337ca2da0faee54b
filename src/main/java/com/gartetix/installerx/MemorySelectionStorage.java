/*
 * Holds the current selection as an in-memory set, so duplicate keys collapse, iteration order is
 * unspecified and nothing survives the process.
 */
package com.gartetix.installerx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class MemorySelectionStorage<Key> implements SelectionTracker.Storage<Key> {
	private HashSet<Key> items = new HashSet();

	public MemorySelectionStorage() {
	}

	@Override
	public void addAll(Collection<Key> keys) {
		this.items.addAll(keys);
	}

	@Override
	public Collection<Key> getAll() {
		// Returns a copy, so callers may iterate it while the selection keeps changing.
		return new ArrayList(this.items);
	}

	@Override
	public void clear() {
		this.items.clear();
	}

	@Override
	public void removeAll(Collection<Key> keys) {
		this.items.removeAll(keys);
	}
}
