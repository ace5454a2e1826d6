// Stands in for the analytics library's Tracker (part of the analytics stand-in): records hits for
// the dispatcher x, which sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	private final x dispatcher;

	Tracker(x dispatcher) {
		this.dispatcher = dispatcher;
	}

	/** Records an exception hit: where it happened, the exception, and whether it was fatal. */
	public void sendException(String description, Throwable t, boolean fatal) {
		dispatcher.add("exception " + description + ": " + t + (fatal ? " (fatal)" : ""));
	}
}
