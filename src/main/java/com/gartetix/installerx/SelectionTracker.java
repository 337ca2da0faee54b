/*
 * Tracks a set of selected keys held in a pluggable Storage and tells listeners about each change.
 * updateSelection and clearSelection first change storage. They then call every registered
 * Observer and finally set the LiveData notifier to the tracker itself. Observers are kept in a
 * set, so one instance is registered once and call order is unspecified. Each one is removed
 * automatically when its lifecycle owner is destroyed.
 */
package com.gartetix.installerx;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionTracker<Key> {
	private Set<Observer<Key>> observers = new HashSet();
	/**
	 * Starts holding the tracker itself, so LiveData observers get a value as soon as they become
	 * active.
	 */
	private MutableLiveData<SelectionTracker<Key>> changeNotifier = new MutableLiveData(this);
	private Storage<Key> storage;

	public SelectionTracker(SelectionTracker.Storage<Key> storage) {
		this.storage = storage;
	}

	/**
	 * Because setValue is used, this and clearSelection must run on the main thread.
	 */
	public void updateSelection(Collection<Key> keys, boolean select) {
		if (select)
			this.storage.addAll(keys);
		else {
			this.storage.removeAll(keys);
		}
		Iterator<SelectionTracker.Observer<Key>> iterator = this.observers.iterator();

		while (iterator.hasNext()) {
			SelectionTracker.Observer<Key> observer = iterator.next();
			// Observers get the keys exactly as passed, including keys that were already selected
			// or never selected, not just those whose state changed.
			observer.onSelectionChanged(this, keys, select);
		}

		this.changeNotifier.setValue(this);
	}

	public void clearSelection() {
		this.storage.clear();
		Iterator<SelectionTracker.Observer<Key>> iterator = this.observers.iterator();

		while (iterator.hasNext()) {
			SelectionTracker.Observer<Key> observer = iterator.next();
			observer.onSelectionCleared(this);
		}

		this.changeNotifier.setValue(this);
	}

	public Collection<Key> getSelection() {
		// The result depends on the Storage; MemorySelectionStorage returns a fresh copy.
		return this.storage.getAll();
	}

	/**
	 * The observer is removed again when the owner is destroyed.
	 */
	public void addObserver(LifecycleOwner owner, SelectionTracker.Observer<Key> observer) {
		this.observers.add(observer);
		SelectionObserverRemover lifecycleObserver = new SelectionObserverRemover();
		lifecycleObserver.tracker = this;
		lifecycleObserver.observer = observer;
		owner.getLifecycle().addObserver(lifecycleObserver);
	}

	public void removeObserver(SelectionTracker.Observer<Key> observer) {
		this.observers.remove(observer);
	}

	public interface Observer<Key> {
		void onSelectionChanged(SelectionTracker<Key> tracker, Collection<Key> keys, boolean selected);

		void onSelectionCleared(SelectionTracker<Key> tracker);
	}

	public interface Storage<K> {
		void addAll(Collection<K> keys);

		Collection<K> getAll();

		void clear();

		void removeAll(Collection<K> keys);
	}
}
