/*
 * A TextView that loads its typeface from a font file in the app assets, named by the customFont
 * attribute. Only the constructors that take an AttributeSet load a font; the one-argument
 * constructor keeps the default typeface. If the attribute is missing or empty, a fixed asset name
 * is used instead.
 */
package com.elrerex.tool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.tool.log.Logger;

public class TextViewPlus extends TextView {
	private static final String logTag = TextViewPlus.class.getSimpleName();

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadCustomFont(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadCustomFont(context, attrs);
	}

	private void loadCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = a.getString(R.styleable.TextViewPlus_customFont);
		Logger.debug(logTag, "customFont="+customFont);
		// TextUtils.isEmpty is true for both null and "", so an unset attribute also falls back.
		if(TextUtils.isEmpty(customFont)) {
			customFont = "Roboto-Light.ttf";
		}
		loadTypeface(context, customFont);
		a.recycle();
	}

	private boolean loadTypeface(Context context, String font) {
        Typeface tf=null;
        // If the asset cannot be read, the error is logged and the current typeface is kept.
        // loadCustomFont ignores the returned flag.
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            Log.e(logTag, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
	}
}
