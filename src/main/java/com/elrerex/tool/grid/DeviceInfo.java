/*
 * Static helpers that report facts about the running app and device: the package version code and
 * name, a bundled raw text resource, external storage and network state, and the platform API
 * level. getDeviceInfo joins the model, OS build, default locale language and both version values
 * into one summary line. Both version getters reach the package manager through the shared private
 * lookup at the end.
 */
package com.elrerex.tool.grid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;

import com.elrerex.likphoto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public final class DeviceInfo {

    static{
        Environment.getExternalStorageDirectory();
    }
    
    public static int getVersionCode(Context context) {
        try {
            // Returns -1 when the package manager cannot find this app's own package.
            return getPackageInfo(context).versionCode;
       } catch (PackageManager.NameNotFoundException e) {
            return -1;
       }
    }

    /**
     * The parameter rawResId is unused; the whole updates resource is returned with a newline
     * after each line.
     */
    public static String readChangelog(Context context, int rawResId){
    	BufferedReader bufferedReader = null;
    	StringBuilder changelogBuilder = null;
        try {
        	bufferedReader = new BufferedReader(new InputStreamReader(
            		context.getResources().openRawResource(R.raw.updates)));
        	String line = "";
        	changelogBuilder = new StringBuilder();
            // Each line gets a '\n' appended, so a two-line resource ends with a trailing newline
            // and an empty resource yields an empty string.
            while ((line = bufferedReader.readLine()) != null){
            	changelogBuilder.append(line).append('\n');
            }
        }catch (IOException e) {
            // The finally block still closes the reader after this early return, and the final
            // toString is reached only after a successful read, when the builder exists.
            return "";
        }finally{
        	if(bufferedReader != null){
        		try {
					bufferedReader.close();
				} catch (IOException e) {
				}
        	}
        }
        return changelogBuilder.toString();
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        String state = Environment.getExternalStorageState();
        // Read-only or other states count as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        }
        return mounted;
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {            
        	// A null name appears as the text "null" in the summary that getDeviceInfo builds.
        	return null;
        }
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static String getDeviceInfo(Context context) {
        // Yields e.g. "Model:X, OS:4.4-19-abc, Locale:en,Version:12-1.2", where the locale segment
        // ends with a bare comma and no space.
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("Model:").append(Build.MODEL)
                    .append(", ");
        stringbuffer.append("OS:").append(Build.VERSION.RELEASE)
                    .append("-").append(Build.VERSION.SDK)
                    .append("-").append(Build.VERSION.INCREMENTAL)
                    .append(", ");
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        Locale locale = Locale.getDefault();
        // The locale segment is written only when a freshly defaulted Configuration has a locale,
        // but the language comes from Locale.getDefault(), and is empty if that is null.
        if (configuration.locale != null) {
			stringbuffer.append("Locale:")
				.append(locale == null ? "" : locale.getLanguage()).append(",");
		}
        stringbuffer.append("Version:").append(getVersionCode(context))
			.append("-").append(getVersionName(context));
        return stringbuffer.toString();
    }

    public static boolean isNetworkAvailable(Context appCtx) {
        ConnectivityManager connect = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network record counts as available; its connected state is not consulted.
        return connect.getActiveNetworkInfo() != null;
    }

    private static PackageInfo getPackageInfo(Context context)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException is left to the callers, which turn it into -1 or null.
        return context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
