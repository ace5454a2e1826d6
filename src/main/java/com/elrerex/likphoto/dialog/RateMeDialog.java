/*
 * A styled, untitled dialog whose three buttons are wired in onCreate: rate goes to
 * RateClickListener, remind just dismisses, and decline stores the never-ask flag before
 * dismissing. saveNeverAskToRate writes that flag as true to the private "MyPrefs" preferences.
 */
package com.elrerex.likphoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.elrerex.likphoto.R;

public final class RateMeDialog extends Dialog {

	Context context;
	private Button rateButton;
	private Button remindButton;
	private Button dontRateButton;

	public RateMeDialog(Context context) {
		super(context, R.style.DialogHoloLight);
		this.context = context;
	}

	protected final void saveNeverAskToRate() {

		SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("neverAskToRate", true);
		// commit writes synchronously, so the flag is on disk before the decline listener
		// dismisses the dialog.
		editor.commit();
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_me_dialog);

		rateButton = (Button) findViewById(R.id.rate_button_rate);
		rateButton.setOnClickListener(new RateClickListener(this));

		remindButton = (Button) findViewById(R.id.rate_button_remind);
		remindButton.setOnClickListener(new RemindClickListener(this));

		dontRateButton = (Button) findViewById(R.id.rate_button_dont_rate);
		dontRateButton.setOnClickListener(new DontRateClickListener(this));

	}
	
}
