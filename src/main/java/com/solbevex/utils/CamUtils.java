/*
 * Static helpers the screens share. They start an activity with extras and a slide transition,
 * show toasts, and build file-name and tag text. They also convert stored config text to and from
 * Base64, read the app version name, and load a camera's icon picture from its folder.
 */
package com.solbevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CamUtils {

	/**
	 * bundle may be null, and the transition is set right after startActivity, the point at which
	 * overridePendingTransition applies.
	 */
	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		activityLaunchAnim(activity);
	}

	public static void activityLaunchAnim(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// Push tags allow only letters, digits and underscores.
	public static String replaceExceptonChar(String s) {
		// For example, "cam-01 a" becomes "cam_01_a".
		return s.replaceAll("[^a-zA-Z0-9_]", "_");
	}

	public static String curTimeToFileName(String ext) {
		// A new formatter is built on each call, so concurrent callers never share one; two calls
		// within the same millisecond give the same name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return formatter.format(new Date()) + ext;
	}

	// Mirrors each printable ASCII character within ' '..'~', so applying it twice gives the
	// text back.
	public static String encryptmd5(String s) {
		// null and empty strings come back unchanged.
		if (s == null || s.length() == 0) {
			return s;
		}
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] >= ' ' && c[i] <= '~') {
				// For example, 'A' is 65, and 32 + 126 - 65 = 93, which is ']'; ']' maps back to
				// 'A'.
				c[i] = (char) (' ' + '~' - c[i]);
			}
		}
		return new String(c);
	}

	public static String encrypt(String s) {
		// A null input turns into an empty string rather than null.
		if (s == null) {
			return "";
		}
		try {
			// NO_WRAP keeps the output on one line with no line breaks.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String decrypt(String s) {
		if (s == null) {
			return "";
		}
		// Only the encoding exception is caught; Base64.decode reports bad input with
		// IllegalArgumentException, which reaches the caller.
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String getApkVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static Bitmap geticonPicture(String id) {
		// Looks for the file id.jpg inside the id folder under the same base folder
		// CamFileListActivity counts in; the result is null when the file is absent or decodeFile
		// cannot read it.
		File file = new File("/mnt/sdcard/DCIM/Mini WiFi Cam/" + id, id + ".jpg");
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		return null;
	}
}
