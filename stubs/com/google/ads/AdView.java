// Stands in for the ad library's AdView (part of the ad stand-in): a banner-sized view that shows
// a plain "Ad" placeholder when loadAd is called; it fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		// Only the height is set here; the library sizes the view's width too.
		setMinHeight((int) (size.heightDp * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "ad unit " + adUnitId + ", keywords " + request.keywords + ": placeholder shown");
		setText("Ad");
	}
}
