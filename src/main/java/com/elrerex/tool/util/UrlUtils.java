package com.elrerex.tool.util;

import com.elrerex.likphoto.AppPaths;

/**
 * Paths of photos saved on the device.
 */
public final class UrlUtils {

    /**
     * The local file of a saved photo: one folder per album under the photo directory, the photo's
     * fid as the file name.
     */
    public static String buildPhotoUrl(String albumFid, String fid) {
        // For example album "a1" and photo "p7" give photoDirectory + "/a1/p7.jpg"; the ids become
        // path parts as they are.
        return AppPaths.photoDirectory + "/" + albumFid + "/" + fid + ".jpg";
    }
}
