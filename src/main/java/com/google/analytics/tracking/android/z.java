/*
 * Wraps an x so its f() can run as a Runnable task.
 */
package com.google.analytics.tracking.android;

final class z implements Runnable {
	private x a;

	z(x target) {
		this.a = target;
	}

	@Override
	public final void run() {
		this.a.f();
	}
}
