// Starts the app on the host: Robolectric stands in for the device. The account, update and camera stand-ins run
// on loopback, CgiNetUtils is pointed at them, and the launcher activity's screen is printed.
package com.solbevex.stubs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudStandIn cloud = new CloudStandIn("alice", "secret").start();
		cloud.pointAppAt();
		CloudStandIn.trustKey();
		new CameraStandIn("CAM-001", "admin", "123").start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<?> cls = Class.forName(launcher.getComponent().getClassName());
		android.app.Activity activity = Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), launcher)
				.setup().get();
		System.out.println("== " + cls.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
		CameraStandIn.stopAll();
		cloud.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println(indent + v.getClass().getSimpleName() + " " + name + ": \"" + t.getText() + "\""
					+ (t.getHint() != null ? " hint \"" + t.getHint() + "\"" : ""));
		} else if (!name.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + name);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
