/*
 * An AlertDialog that builds its own layout with a title bar, an optional icon, a message and two
 * buttons. The constructor stores the title, message and icon flag. setButton and hideSecondButton
 * store the first button's text and listener and whether the second button is hidden. onCreate
 * copies all of these into the views, and Dialog runs it on the first show(), so these setters
 * must be called before that. showMessage chains the steps into a one-button dialog that closes
 * when tapped.
 */
package com.elrerex.tool.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.likphoto.R;

/**
 * Message Dialog
 * 
 */
public final class MessageDialog extends AlertDialog {
	private String buttonText;

	private String message;

	private View.OnClickListener buttonListener;
	private Button firstButton;
	private Button secondButton;
	private View titleBar;
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;
	private boolean secondButtonHidden;

	private String title;
	private boolean showIcon = false;

	public MessageDialog(Context context,
			boolean showSuccessIcon, String title, String message) {
		super(context);
		this.message = message;
		this.showIcon = showSuccessIcon;
		this.title = title;
	}

    /**
	 * 展示
	 */
	public static Dialog showMessage(Context context,
			boolean showSuccessIcon, String title, String message) {
		MessageDialog dialog = new MessageDialog(context, showSuccessIcon,
				title, message);
		// Both calls must come before show(), because show() triggers onCreate, which reads these
		// fields only once.
		dialog.hideSecondButton(true)
				.setButton(context.getString(android.R.string.ok),
						new DismissClickListener(dialog)).show();
		return dialog;
	}

	/**
	 * 设置按钮
	 */
	public final MessageDialog setButton(String text,
			View.OnClickListener listener) {
		this.buttonText = text;
		this.buttonListener = listener;
		return this;
	}

	/**
	 * 隐藏按钮
	 */
	public final MessageDialog hideSecondButton(boolean hidden) {
		secondButtonHidden = hidden;
		return this;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_msg);

		titleBar = findViewById(R.id.titlebar);
		titleView = (TextView) findViewById(R.id.title);
		iconView = (ImageView) findViewById(R.id.alert_icon);

		// The bar is dropped only when there is neither an icon nor a title. A title without an
		// icon shows the bar with the icon gone. An icon with a null title shows the bar with
		// empty text.
		if (!showIcon && title == null) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			titleView.setText(title);
			iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
		}

		messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);

		firstButton = (Button) findViewById(R.id.first_button);
		firstButton.setText(buttonText);
		firstButton.setOnClickListener(buttonListener);

		secondButton = (Button) findViewById(R.id.second_button);
		// When not hidden, the second button stays visible but gets no text and no listener from
		// this class.
		if (secondButtonHidden) {
			secondButton.setVisibility(View.GONE);
		} else {
			secondButton.setText(null);
			secondButton.setOnClickListener(null);
		}
	}

	@Override
	protected final void onStart() {
		super.onStart();
	}
}
