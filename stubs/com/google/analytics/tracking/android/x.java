// Stands in for the analytics library's hit dispatcher (part of the analytics stand-in: EasyTracker,
// Tracker, L, x). Hits wait here until f() dispatches them; this stand-in sends nothing over the
// network: a dispatched hit is only written to the log when L's debug flag is on, then dropped.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class x {

	private final List<String> pending = new ArrayList<String>();

	synchronized void add(String hit) {
		pending.add(hit);
	}

	/** Dispatches the waiting hits. */
	synchronized void f() {
		if (L.debug) {
			for (String hit : pending) {
				Log.d("Analytics", "hit: " + hit);
			}
		}
		pending.clear();
	}
}
