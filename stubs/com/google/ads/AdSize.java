// Stands in for the ad library's AdSize (part of the ad stand-in: AdView, AdSize, AdRequest):
// a banner size in dp; a is the standard 320x50 banner.
package com.google.ads;

public final class AdSize {

	public static final AdSize a = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
