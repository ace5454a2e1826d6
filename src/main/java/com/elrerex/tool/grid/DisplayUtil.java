package com.elrerex.tool.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Screen measures and a plain scrolling message view.
 */
public final class DisplayUtil {

    /**
     * A scrollable text view for a dialog body, padded by 10 dp.
     */
    public static View createMessageView(Context context, CharSequence message) {
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        // 10 dp, e.g. 15 px at density 1.5.
        int padding = Math.round(scaleLength(context, 10));
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(message);
        scrollView.addView(textView);
        return scrollView;
    }

    /**
     * Converts a length in dp to pixels.
     */
    public static float scaleLength(Context context, float dp) {
        // Multiplies by the screen density, e.g. 48 dp at density 2.0 gives 96 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static float[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Measured in the current orientation, so width and height swap on rotation.
        return new float[] { metrics.widthPixels, metrics.heightPixels };
    }
}
