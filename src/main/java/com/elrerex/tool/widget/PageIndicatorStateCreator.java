/*
 * Parcelable creator that rebuilds PageIndicatorSavedState objects from a Parcel and makes arrays
 * of that type, so a PageIndicator's saved state can be read back.
 */
package com.elrerex.tool.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator}
 * 
 */
final class PageIndicatorStateCreator implements Parcelable.Creator {
    /**
     * {@link Parcelable.Creator#createFromParcel(Parcel)}
     */
    @Override
    public final Object createFromParcel(final Parcel in) {
        return new PageIndicatorSavedState(in);
    }

    /**
     * {@link Parcelable.Creator#newArray(int)}
     */
    @Override
    public final Object[] newArray(final int size) {
        return new PageIndicatorSavedState[size];
    }
}
