/*
 * Full-screen dialog that shows a single bitmap in an ImageView; show builds and opens it in one
 * call, and a tap on the image dismisses it.
 */
package com.elrerex.likphoto.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one bitmap full screen; a tap anywhere closes it.
 */
public final class PhotoViewer extends Dialog implements View.OnClickListener {

    private PhotoViewer(Activity activity, Bitmap bitmap) {
        // A full-screen, title-less theme makes the image cover the whole display.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView imageView = new ImageView(activity);
        // FIT_CENTER scales the whole bitmap to fit, keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        setContentView(imageView);
    }

    public static void show(Activity activity, Bitmap bitmap) {
        new PhotoViewer(activity, bitmap).show();
    }

    @Override
    public final void onClick(View view) {
        dismiss();
    }
}
