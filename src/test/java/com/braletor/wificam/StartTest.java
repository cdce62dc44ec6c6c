/*
 * Checks start-up: the crash reporter was initialised, the launcher intent resolves within the
 * app's own package to LoginActivity, and a fresh login screen shows its button with the
 * verify-code area hidden.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void launcherIsLoginAndCrashReportsStart() {
		assertTrue(CrashReport.initialized);
		// Limiting the intent to this package keeps the launchers of other installed packages out
		// of the match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_verify_layout).getVisibility());
	}
}
