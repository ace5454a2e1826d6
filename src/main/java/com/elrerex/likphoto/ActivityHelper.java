/*
 * Typed accessors over one private preferences file. Each method returns a field wrapper bound to
 * a fixed key and a default. The wrapper gives back that default while the key has never been
 * written.
 */
package com.elrerex.likphoto;

import android.content.Context;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's settings, kept in the "MyPrefs" shared preferences; rated is the flag RateMeDialog
 * saves as "neverAskToRate".
 */
public final class ActivityHelper extends SharedPreferencesHelper {

    public ActivityHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every field below reads and
        // writes this same file.
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    public IntPrefField navSelection() {
        // Reads as 0 until a selection is saved.
        return intField("navSelection", 0);
    }

    public IntPrefField loginTimes() {
        return intField("loginTimes", 0);
    }

    public IntPrefField lastVersionCode() {
        // A missing key reads as 0, the same value as a stored 0.
        return intField("lastVersionCode", 0);
    }

    public LongPrefField lastLoginTime() {
        // Stored as a long; 0L is the value before any login time is saved.
        return longField("lastLoginTime", 0L);
    }

    public BooleanPrefField albumSyncedSucceedYet() {
        return booleanField("albumSyncedSucceedYet", false);
    }

    public BooleanPrefField albumsNeedReloadDB() {
        return booleanField("albumsNeedReloadDB", false);
    }

    public BooleanPrefField rated() {
        // The key differs from the method name; renaming the key would make every stored answer
        // read back as false.
        return booleanField("neverAskToRate", false);
    }

    public StringPrefField lastAlbumId() {
        // A missing key reads as the empty string, not null.
        return stringField("lastAlbumId", "");
    }
}
