/*
 * Carries a page indicator's current page through saved instance state. writeToParcel appends the
 * page after the base state, and the Parcel constructor must read both back in that same order.
 */
package com.elrerex.tool.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of a {@link PageIndicator}: its current page.
 */
final class PageIndicatorSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new PageIndicatorStateCreator();

    int currentPage;

    PageIndicatorSavedState(Parcelable superState) {
        super(superState);
    }

    PageIndicatorSavedState(Parcel in) {
        super(in);
        this.currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.currentPage);
    }
}
