package com.elrerex.likphoto;

import android.os.Environment;

/**
 * Folders of the app on external storage: saved photos and the file cache live under
 * photoDirectory.
 */
public final class AppPaths {
    /**
     * Computed once, when the class loads; saved photos are written under it.
     */
    public static String photoDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LikPhoto";
}
