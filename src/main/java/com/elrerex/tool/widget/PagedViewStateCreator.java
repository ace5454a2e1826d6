/*
 * Parcelable creator that reads PagedViewState objects back from a Parcel and builds arrays of
 * that type for restoring a PagedView's state.
 */
package com.elrerex.tool.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator}
 * 
 */
final class PagedViewStateCreator implements Parcelable.Creator {
    /**
     * {@link Parcelable.Creator#createFromParcel(Parcel)}
     */
    @Override
    public final Object createFromParcel(final Parcel in) {
        return new PagedViewState(in);
    }

    /**
     * {@link Parcelable.Creator#newArray(int)}
     */
    @Override
    public final Object[] newArray(final int size) {
        return new PagedViewState[size];
    }
}
