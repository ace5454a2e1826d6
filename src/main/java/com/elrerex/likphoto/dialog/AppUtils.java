/*
 * Serves two roles: as an ImageRequest it describes the thumbnail of one LocalPhoto for the image
 * loader, and as a static helper class it holds utilities used across the app. The static helpers
 * convert pixel sizes to density-independent sizes, show message dialogs (the platform AlertDialog
 * on Honeycomb and later, MessageDialog otherwise), format and compare dates, place an ad view in
 * an activity's wrapper layout, check whether an intent resolves, download a URL into memory, show
 * toasts and build a random fade-and-zoom animation. None of the static helpers share state with
 * each other or with the instance fields.
 */
package com.elrerex.likphoto.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.http.AndroidHttpClient;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.grid.DeviceInfo;
import com.elrerex.tool.imageloader.ImageRequest;
import com.elrerex.tool.imageloader.SourceType;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.TaskCallback;
import com.elrerex.tool.widget.MessageDialog;
import com.google.ads.AdRequest;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;

public class AppUtils implements ImageRequest {

	@Override
	public SourceType getSource() {
		return SourceType.THUMB_DB;
	}

	@Override
	public String getUrl() {
		return "content://local_image_thumb/" + sourceId;
	}

	@Override
	public Object getData() {
		return source;
	}

	/**
	 * The constructor reads photo.id, so a null photo already fails there and an instance built by
	 * it always reports valid.
	 */
	@Override
	public boolean isValid() {
		return source != null;
	}

	private int sourceId;
	private LocalPhoto source;

	/**
	 * The id is copied into its own field at construction, so getUrl keeps the id the photo had at
	 * that moment.
	 */
	public AppUtils(LocalPhoto photo) {
		sourceId = photo.id;
		source = photo;
	}

	/**
	 * When the app declares density support the pixel count is divided by density and truncated,
	 * e.g. 720 px at density 2.0 gives 360 and 1000 px at 1.5 gives 666; otherwise the raw pixel
	 * count is returned unchanged.
	 */
	static private int scaleToScreen(final Context context, final float density,
			final int size) {

		
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0) {
			return (int) (size / density);
		}
		return size;

	}

	/** Get screen width adjusted to screen density. */
	public static int getScaledWidth(final Context context,
			final DisplayMetrics dm) {
		return scaleToScreen(context, dm.density, dm.widthPixels);
	}

	/** Get screen height adjusted to screen density. */
	public static int getScaledHeight(final Context context,
			final DisplayMetrics dm) {
		return scaleToScreen(context, dm.density, dm.heightPixels);
	}

	/**
	 * Honeycomb and later use the platform AlertDialog; older versions fall back to MessageDialog.
	 * An icon id of -1 means no icon. The returned dialog is already showing.
	 */
	public static Dialog showDialog(final Context context, int attributeIdIcon, final String title,
			final String fullMsg, final TaskCallback closeCallback) {
		Dialog dialog = null;
		if (DeviceInfo.isHoneycombOrLater()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) {
				builder.setTitle(title);
			}
			if (attributeIdIcon != -1) {
				builder.setIconAttribute(attributeIdIcon);
			}
			builder.setMessage(fullMsg);

			// The listener runs the close callback before dismissing, so the callback runs while
			// the dialog is still on screen.
			builder.setPositiveButton(android.R.string.ok,
					new DialogButtonListener(closeCallback));

			dialog = builder.create();
			dialog.show();
		} else {
			// for older android versions generate our own dialog
			MessageDialog customDialog = new MessageDialog(context,
					attributeIdIcon != -1, title, fullMsg);
			// MessageDialog is told only whether an icon is wanted, not which attribute, so the
			// icon id itself is used on the platform path alone.
			customDialog.setCancelable(true);
			customDialog.setButton(
					context.getString(android.R.string.ok),
					new DismissDialogListener(closeCallback, customDialog))
					.show();
			dialog = customDialog;
		}

		return dialog;
	}

	public static Dialog showMessage(final Context context,
			final String fullMsg) {
		Dialog dialog = null;
		if (DeviceInfo.isHoneycombOrLater()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(fullMsg);
			dialog = builder.create();

			dialog.show();
		} else {
			// The platform dialog above has no buttons and is closed by cancelling it; this one
			// shows an OK button.
			dialog = MessageDialog.showMessage(context, false, null, fullMsg);
		}
		return dialog;
	}

	/**
	 * Passing -1 and a null title gives a plain dialog with only the message and an OK button that
	 * triggers the callback.
	 */
	public static Dialog showMessageWithCallback(final Context context,
			final String fullMsg, final TaskCallback closeCallback) {

		return showDialog(context, -1, null, fullMsg, closeCallback);

	}

	public static Dialog showTitledDialog(final Context context,
			final String title, final String fullMsg,
			final TaskCallback closeCallback) {
		// The platform alert icon attribute is passed, so this dialog always shows an icon.
		return showDialog(context, android.R.attr.alertDialogIcon, title,
				fullMsg, closeCallback);
	}

	public static String formatDate(final Date date, final String format) {
		if (date == null) {
			return null;
		}
		// A new formatter per call keeps the non-thread-safe SimpleDateFormat from being shared,
		// and it follows the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		return sdf.format(date);
	}

	/**
	 * An interrupt is only printed, and the thread's interrupt flag stays cleared.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	static public void loadAds(Activity activity) {

		LinearLayout adView_wrapper = (LinearLayout) activity
				.findViewById(R.id.adview_wrapper);

		// An activity whose layout has no ad wrapper gets no ads and no error.
		if (adView_wrapper != null) {
			// show ads only after this date (month 12 rolls over to January 2013)
			Calendar calendar = Calendar.getInstance();
			calendar.set(2012, 12, 1);

			// Before the cutoff the wrapper is hidden with GONE, so it takes no layout space at
			// all.
			boolean showAd = System.currentTimeMillis() > calendar
					.getTimeInMillis();
			if (showAd == true) {
				// Create the adView
				com.google.ads.AdView adView = new com.google.ads.AdView(
						activity,
						com.google.ads.AdSize.a, "YOUR_ADMOB_UNIT_ID");
				// The view is added to the layout before the request is loaded, so the ad appears
				// inside the wrapper once it arrives.
				adView_wrapper.addView(adView);

				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest();
				Set<String> keywords = new HashSet<String>();
				keywords.add("facebook");
				keywords.add("attomey");
				keywords.add("insurance");
				keywords.add("finance");
				keywords.add("credit");
				keywords.add("lawyer");
				keywords.add("donate");
				keywords.add("trading");
				keywords.add("money");
				// The keyword set is attached to the request before loadAd, which sends it.
				adRequest.a(keywords);

				adView.loadAd(adRequest);
			} else {
				adView_wrapper.setVisibility(View.GONE);
			}

		}

	}

	public static void appendObjectDescription(final Object obj,
			final StringBuilder b) {
		if (obj == null) {
			b.append("null");
		} else {
			String simpleName = obj.getClass().getSimpleName();
			// Anonymous classes have an empty simple name, so the class name is taken instead and
			// its package stripped, e.g. "com.x.Foo$1" becomes "Foo$1".
			if (simpleName == null || simpleName.length() <= 0) {
				simpleName = obj.getClass().getName();
				final int lastDot = simpleName.lastIndexOf('.');
				if (lastDot > 0) {
					simpleName = simpleName.substring(lastDot + 1);
				}
			}
			// The output looks like "Foo{1b6d3586", the simple name followed by the identity hash
			// in hex.
			b.append(simpleName);
			b.append('{');
			b.append(Integer.toHexString(System.identityHashCode(obj)));
		}
	}

	public static boolean isPlusOneInstalled(Context context) {

		Intent googlePlusIntent = new Intent();
		ComponentName cn = new ComponentName("com.google.android.apps.plus",
				"com.google.android.apps.circles.platform.PlusOneActivity");
		// An explicit component makes the intent match only that package's activity, so the check
		// is false whenever that app is absent.
		googlePlusIntent.setComponent(cn);

		return AppUtils.canResolveIntent(googlePlusIntent, context);

	}

	public static boolean canResolveIntent(Intent intent, Context context) {

		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
		// what startActivity with this intent would use.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return resolveInfo.size() > 0;

	}

	public static boolean isSameDay(Date date1, Date date2) {

		// Either date being null gives false; otherwise the days are compared in the default time
		// zone, so 23:59 and 00:01 on the next day give false.
		return date1 != null && date2 != null
				&& formatDate(date1, "yyyy-MM-dd").equals(formatDate(date2, "yyyy-MM-dd"));
	}

	/**
	 * Returns the whole response body, or null on any failure, including a non-200 status, a
	 * timeout or a read error; the body is held fully in memory.
	 */
	public static byte[] downloadBytes(URL url) {

		AndroidHttpClient client = AndroidHttpClient.newInstance("Mozilla/5.0 (Linux; U; Android 1.1; en-gb; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2");

		// Both the connect and the read timeout are 20 seconds, so a stalled server fails the call
		// rather than blocking the caller indefinitely.
		client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
		client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
		InputStream inputStream = null;
		HttpGet getRequest = null;
		byte[] bytes = null;

		try {

			getRequest = new HttpGet(url.toURI());

			HttpResponse response = client.execute(getRequest);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			// Throwing here sends a non-200 response through the same catch path as network
			// errors, so the caller just sees null.
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Invalid response from server: " + statusLine.toString());
			}

			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();

			ByteArrayOutputStream content = new ByteArrayOutputStream();

			// Read response into a buffered stream
			int readBytes = 0;
			byte[] buffer = new byte[4096];
			BufferedOutputStream os = new BufferedOutputStream(content, 4096);
			while ((readBytes = inputStream.read(buffer)) != -1) {
				os.write(buffer, 0, readBytes);
			}
			// Without this flush the last bytes still held in the 4096-byte buffer would be
			// missing from the array.
			os.flush();
			// bytes is assigned only after the full read, so a failure partway through leaves it
			// null.
			bytes = content.toByteArray();

		} catch (Throwable e) {

			// Aborting releases the connection when the request failed after it was sent.
			if (getRequest != null) {
				getRequest.abort();
			}

			Logger.error("download bytes error", e);
		} finally {
			// The stream and the client are closed separately, each ignoring its own failure, so a
			// failed stream close still lets the client close.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable t) {

			}
			try {
				if (client != null) {

					client.close();
				}
			} catch (Throwable t) {

			}
		}
		return bytes;
	}

	public static void showToast(Context context, String string) {

		// Any failure while showing is ignored, e.g. makeText throws when called from a thread
		// without a Looper.
		try {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {

		}
	}

	public static AnimationSet createRandomAnimation() {
		// With false, each child animation keeps its own interpolator, and fill-after keeps the
		// end state once both finish.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		AlphaAnimation alpha = new AlphaAnimation(0f, 2f);

		alpha.setDuration(2000);
		alpha.setRepeatCount(0);

		Random random = new Random();

		float fromX = 1.2f, toX = 1.0f;
		// Mode 0 zooms out from 1.2 to 1.0 and mode 1 zooms in from 1.0 to 1.2, with the same
		// factor on both axes; the initial values above are always replaced.
		int scaleMode = random.nextInt(2);
		fromX = scaleMode == 0 ? 1.2f : 1.0f;
		toX = scaleMode == 0 ? 1.0f : 1.2f;

		float x = 0.9f, y = 0.9f;

		// pick one of the four corners as the scale pivot
		int xyMode = random.nextInt(4);
		switch (xyMode) {
		case 0:
			x = 0.1f;
			y = 0.1f;
			break;
		case 1:
			x = 0.1f;
			y = 0.9f;
			break;
		case 2:
			x = 0.9f;
			y = 0.9f;
			break;
		case 3:
			x = 0.9f;
			y = 0.1f;
			break;
		}

		// The pivot is relative to the view's own size, e.g. 0.1 and 0.9 put it near the bottom-left
		// corner.
		ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromX, toX, Animation.RELATIVE_TO_SELF, x,
				Animation.RELATIVE_TO_SELF, y);

		// The scale runs five times as long as the 2-second fade, so the view keeps zooming slowly
		// after it has appeared.
		scale.setDuration(10000);
		scale.setRepeatCount(0);

		set.addAnimation(alpha);
		set.addAnimation(scale);
		return set;
	}

}
