// Stands in for the Facebook Android SDK's Facebook class (part of the Facebook stand-in in this
// folder; GraphServer.java is the server side). The session is a token with an expiry time in ms;
// authorize signs the device's one user in at once with a token the stand-in server issues; request
// hands Graph and FQL calls to that server and, like the SDK, returns its reply text.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Facebook {

	/** Told the outcome of a sign-in. */
	public interface DialogListener {
		/** values: "access_token", and "expires_in", the seconds the session lasts (as the SDK gives them, text). */
		void onComplete(Bundle values);
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs the device's user in without a dialog: the session gets a new token and lasts 60 days.
	 * While the server cannot be reached the sign-in does not complete and the listener is not called.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// The SDK reports a failed sign-in through the listener; this stub only logs.
		if (GraphServer.isOffline()) {
			Log.w("Facebook", "sign-in for app " + appId + " failed: network is unreachable");
			return;
		}
		long expires = System.currentTimeMillis() + GraphServer.SESSION_LENGTH_MS;
		accessToken = GraphServer.signIn(expires);
		accessExpires = expires;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(GraphServer.SESSION_LENGTH_MS / 1000));
		listener.onComplete(values);
	}

	/** A session is valid when it has a token the server issued and an expiry in the future. */
	public boolean isSessionValid() {
		// An expiry of 0 makes the session invalid here, while the SDK treats 0 as never expiring.
		return accessToken != null && accessExpires > System.currentTimeMillis()
				&& GraphServer.isIssued(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Expiry time of the session in ms since the epoch; 0 when none. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A GET of a Graph path, or, with path null, the old REST call named by the "method" parameter. */
	public String request(String graphPath, Bundle params) throws IOException {
		return request(graphPath, params, "GET");
	}

	/**
	 * Sends the call with this session's token and returns the server's reply text (an "error"
	 * object when the server refuses it); throws IOException when the server cannot be reached.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		return GraphServer.handle(accessToken, graphPath, params, httpMethod);
	}
}
