/*
 * Builds a photo grid adapter from a context. When that context is a PhotosActivityBase, it
 * becomes the activity that the inherited adapter reads photos and selection from.
 */
package com.elrerex.likphoto.photo;

import android.app.Activity;
import android.content.Context;

public final class ActivityPhotoGridAdapter extends PhotoGridAdapter {
    private Context context;

    private ActivityPhotoGridAdapter(Context context) {
        super();
        this.context = context;
        if (this.context instanceof Activity) {
        }

        // If the context is not a PhotosActivityBase, the inherited activity field stays null, and
        // getCount, getItem and getView would then throw when they dereference it.
        if (this.context instanceof PhotosActivityBase) {
            this.activity = (PhotosActivityBase) this.context;
        }
    }

    public static ActivityPhotoGridAdapter create(Context context) {
        return new ActivityPhotoGridAdapter(context);
    }

    public final void checkContext() {
        if (this.context instanceof Activity) {
        }
    }
}
