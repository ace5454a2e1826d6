/*
 * Saves a PagedView's current page across instance state. onSaveInstanceState fills it,
 * writeToParcel appends the page after the base state, and the Parcel constructor must read them
 * back in that same order.
 */
package com.elrerex.tool.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of a {@link PagedView}: its current page.
 */
final class PagedViewState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new PagedViewStateCreator();

    int currentPage;

    PagedViewState(Parcelable superState) {
        super(superState);
    }

    PagedViewState(Parcel in) {
        super(in);
        this.currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.currentPage);
    }
}
