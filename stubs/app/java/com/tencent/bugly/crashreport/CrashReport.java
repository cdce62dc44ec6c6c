// Stands in for the crash report SDK (Tencent Bugly, com.tencent.bugly.crashreport.CrashReport): no uploads;
// it only records that it was initialised.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static boolean initialized;

	public static void initCrashReport(Context context, String appId, boolean debug) {
		initialized = true;
	}
}
