/*
 * Keeps one Facebook client for the whole process, created lazily on first use and restored from
 * the private "facebook-session" preferences with its access token and expiry. Later calls return
 * the cached client whatever context is given, and isLoggedIn asks it whether its session is
 * currently valid.
 */
package com.elrerex.likphoto.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrerex.tool.log.Logger;
import com.facebook.android.Facebook;

public class FacebookHelper {
	

	private static Facebook facebook;
	private static final String tag = FacebookHelper.class.getSimpleName();

	public static boolean isLoggedIn(Context context) {
		return getFacebook(context).isSessionValid();
	}
	
	
	public static Facebook getFacebook(Context context) {
		if (facebook != null) {
			return facebook;
		}

		Facebook f = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook = f;

        // restore the stored session
        SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        String access_token = prefs.getString("access_token", null);
        // A missing token reads as null and a missing expiry as 0, so a first start yields a
        // client with no session.
        long expires = prefs.getLong("expires_in", 0);

        f.setAccessToken(access_token);

        f.setAccessExpires(expires);

	    f.isSessionValid();
		Logger.debug(tag, "restore new facebook");
	    return f;

	}
}
