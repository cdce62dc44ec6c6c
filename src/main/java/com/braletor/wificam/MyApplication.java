/*
 * Starts Tencent Bugly crash reporting once, when the application process is created and before
 * any activity runs.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

@SuppressLint("NewApi")
public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}
}
