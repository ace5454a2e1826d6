/*
 * Login screen flow: launch drops the in-memory Facebook token and clears the "facebook-session"
 * preferences before it opens the screen. The button starts Facebook authorization with photo and
 * publish permissions, and this activity receives the result. onComplete writes the new token and
 * expiry into the same preferences file. It then returns to the albums screen and finishes. Back
 * sets a static flag on AlbumsActivity, and onStart and onStop pair the analytics session.
 */
package com.elrerex.likphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elrerex.likphoto.album.AlbumsAct_;
import com.elrerex.likphoto.album.AlbumsActivity;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.tool.log.Logger;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Login screen: signs in with Facebook and stores the session where FacebookHelper restores it.
 * Opening it ends the stored session; leaving it without signing in closes the albums screen too.
 */
public class LoginLauncher extends Activity implements View.OnClickListener, Facebook.DialogListener {
    private static final String TAG = LoginLauncher.class.getSimpleName();

    public static void launch(final Activity activity) {
        // Ends the session before the screen opens, so a stored token cannot carry over past this
        // screen.
        endSession(activity);
        activity.startActivity(new Intent(activity, LoginLauncher.class));
    }

    private static void endSession(Context context) {
        Facebook facebook = FacebookHelper.getFacebook(context);
        // Clearing only the preferences would leave the shared Facebook object holding the old
        // token, so it is reset here as well.
        facebook.setAccessToken(null);
        facebook.setAccessExpires(0);
        // commit writes synchronously, so the file is already empty when the next activity starts.
        context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // This activity is both the activity that hosts the authorization and its listener, so a
        // successful result arrives in onComplete.
        FacebookHelper.getFacebook(this).authorize(this, new String[] { "user_photos", "publish_stream" }, this);
    }

    @Override
    public void onComplete(final Bundle values) {
        Facebook facebook = FacebookHelper.getFacebook(this);
        Logger.debug(TAG, "signed in");
        // Written under the same preferences name that endSession clears.
        SharedPreferences.Editor editor = getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", facebook.getAccessToken());
        editor.putLong("expires_in", facebook.getAccessExpires());
        editor.commit();
        // Brings back the albums screen that opened login, or starts one.
        startActivity(new Intent(this, AlbumsAct_.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Finishing takes the login screen off the back stack, so Back from the albums screen does
        // not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes this screen.
        AlbumsActivity.shouldFinish = true;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must stay paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
