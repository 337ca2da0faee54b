package com.gartetix.installerx;

import androidx.lifecycle.d_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.q_2;

class Selection$1 implements e_2 {
	SelectionTracker tracker;
	SelectionTracker.Observer observer;

	@Override
	public void a(q_2 owner) {
		d_2.c(this, owner);
	}

	@Override
	public void b(q_2 owner) {
		d_2.a(this, owner);
	}

	@Override
	public void d(q_2 owner) {
		d_2.b(this, owner);
	}

	@Override
	public void e(q_2 owner) {
		d_2.e(this, owner);
	}

	@Override
	public void f(q_2 owner) {
		// This is the only callback with its own effect: it detaches the observer so the tracker
		// stops notifying it.
		this.tracker.removeObserver(this.observer);
	}

	@Override
	public void g(q_2 owner) {
		d_2.d(this, owner);
	}
}
