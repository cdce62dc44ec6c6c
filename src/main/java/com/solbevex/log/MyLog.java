/*
 * Logs any object's String.valueOf form at debug level under one tag, so null logs as "null".
 */
package com.solbevex.log;

import android.util.Log;

public class MyLog {

	private static final String TAG = "MyLog";

	public static void p(Object obj) {
		Log.d(TAG, String.valueOf(obj));
	}
}
