// Stands in for the analytics library's global settings object, L (part of the analytics stand-in):
// L.a(context) gives the one instance, a(boolean) turns the debug log of dispatched hits on or off.
package com.google.analytics.tracking.android;

import android.content.Context;

public class L {

	private static final L instance = new L();
	static volatile boolean debug;

	public static L a(Context context) {
		return instance;
	}

	/** Debug mode: dispatched hits are written to the log. */
	public void a(boolean debug) {
		L.debug = debug;
	}
}
