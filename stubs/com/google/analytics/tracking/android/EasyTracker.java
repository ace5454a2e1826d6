// Stands in for the analytics library's EasyTracker (part of the analytics stand-in): counts the
// screens started and stopped, records them as hits and dispatches them (nowhere, see x) when the
// last screen stops.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final x dispatcher = new x();
	private static final Tracker tracker = new Tracker(dispatcher);

	private int activeScreens;

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public synchronized void activityStart(Activity activity) {
		activeScreens++;
		dispatcher.add("screen start " + activity.getClass().getName());
	}

	public synchronized void activityStop(Activity activity) {
		dispatcher.add("screen stop " + activity.getClass().getName());
		if (activeScreens > 0 && --activeScreens == 0) {
			new z(dispatcher).run();
		}
	}
}
