/*
 * Removes one selection observer from its tracker when the lifecycle owner it was registered with
 * is destroyed. SelectionTracker.addObserver fills both fields before registering this object. The
 * other lifecycle callbacks only delegate to the interface defaults.
 */
package com.gartetix.installerx;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class SelectionObserverRemover implements DefaultLifecycleObserver {
	SelectionTracker tracker;
	SelectionTracker.Observer observer;

	@Override
	public void onCreate(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onCreate(owner);
	}

	@Override
	public void onStart(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStart(owner);
	}

	@Override
	public void onResume(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
	}

	@Override
	public void onPause(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onPause(owner);
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
		// Needs tracker and observer to be set beforehand; the lifecycle registration itself stays
		// in place.
		this.tracker.removeObserver(this.observer);
	}

	@Override
	public void onStop(LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onStop(owner);
	}
}
