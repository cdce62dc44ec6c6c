/*
 * Drives the settings screens under Robolectric and checks each choice through what lands in the
 * set_info preferences, in MainActivity's static fields and in JPushInterface, and for the connect
 * settings through the status of a camera connection. Each test opens its screen with open(),
 * which also starts MainActivity; prefs() uses that MainActivity for its context, so it works only
 * after open().
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.stubs.CameraStandIn;
import com.solbevex.stubs.ShadowCamLib;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

	MainActivity main;

	<T extends Activity> T open(Class<T> cls) {
		main = startMain("sid");
		// Drains the intents MainActivity fired on start, so a later getNextStartedActivity check
		// sees only the ones a click fires.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(cls).setup().get();
	}

	SharedPreferences prefs() {
		return main.getSharedPreferences("set_info", Context.MODE_PRIVATE);
	}

	void assertOpens(Activity a, int row, Class<?> screen) {
		a.findViewById(row).performClick();
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsTabPushBoxStoresChoiceAndReregistersTagsAndRowsOpenScreens() throws Exception {
		SettingActivity set = open(SettingActivity.class);
		MainActivity.jpushTags.add("CAM_001");
		CheckBox push = set.findViewById(R.id.cb_jpush_set);
		assertTrue(push.isChecked());
		push.performClick();
		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails the check.
		assertFalse(prefs().getBoolean("rec_msg", true));
		// JPushInterface keeps the tags it was last given: unticking passes an empty set, and
		// ticking again registers the jpushTags entry added above.
		assertEquals(Collections.emptySet(), JPushInterface.tags);
		push.performClick();
		assertTrue(prefs().getBoolean("rec_msg", false));
		assertEquals(Collections.singleton("CAM_001"), JPushInterface.tags);

		assertOpens(set, R.id.push_set_layout, JpushSettingActivity.class);
		assertOpens(set, R.id.connect_set_layout, ConnectSettingActivity.class);
		assertOpens(set, R.id.version_info_layout, VersionInfoActivity.class);
	}

	@Test
	public void pushOffHidesAndClearsBackgroundChoice() throws Exception {
		JpushSettingActivity jpush = open(JpushSettingActivity.class);
		CheckBox push = jpush.findViewById(R.id.cb_jpush_set);
		CheckBox background = jpush.findViewById(R.id.cb_jpush_background_set);
		assertEquals(View.VISIBLE, background.getVisibility());
		push.performClick();
		assertEquals(View.GONE, background.getVisibility());
		assertFalse(prefs().getBoolean("rec_msg", true));
		assertFalse(prefs().getBoolean("background_rec_msg", true));
		assertFalse(MainActivity.backgroundRecPushMsg);

		// A fresh instance reads the stored choice, so the background box stays hidden after push
		// was switched off.
		JpushSettingActivity reopened = Robolectric.buildActivity(JpushSettingActivity.class).setup().get();
		assertEquals(View.GONE, reopened.findViewById(R.id.cb_jpush_background_set).getVisibility());
		push = reopened.findViewById(R.id.cb_jpush_set);
		push.performClick();
		background = reopened.findViewById(R.id.cb_jpush_background_set);
		assertEquals(View.VISIBLE, background.getVisibility());
		// The background choice was cleared to false above, so this click turns it on.
		background.performClick();
		assertTrue(prefs().getBoolean("background_rec_msg", false));
		assertTrue(MainActivity.backgroundRecPushMsg);
	}

	@Test
	public void mobileBoxStopsAndRestartsConnectionsWifiBoxOnlyStores() throws Exception {
		Ipcamera cam = cam("123");
		MainActivity.cameraList.add(cam);
		ConnectSettingActivity connect = open(ConnectSettingActivity.class);
		assertEquals(MainActivity.NETWORK_MOBILE, main.netStatus);
		waitFor(() -> cam.camera_status == 3);

		CheckBox wifi = connect.findViewById(R.id.cb_wifi_recon);
		// The network is mobile, so the Wi-Fi box only stores its choice and the connection stays
		// at status 3.
		wifi.performClick();
		assertFalse(prefs().getBoolean("wifi_reconnable", true));
		assertEquals(3, cam.camera_status);

		CheckBox mobile = connect.findViewById(R.id.cb_mobile_recon);
		mobile.performClick();
		assertFalse(prefs().getBoolean("mobile_reconnable", true));
		assertFalse(main.recontable);
		assertEquals(0, cam.camera_status);
		// The camera is stopped first, so the reconnect started by ticking the box fails with
		// NOT_FOUND before any camera answers.
		camera.stop();
		mobile.performClick();
		assertTrue(prefs().getBoolean("mobile_reconnable", false));
		waitFor(() -> cam.error == ShadowCamLib.NOT_FOUND);
		// ticked while the camera is off: it comes back within the reconnect interval
		new CameraStandIn("CAM-001", "admin", "123").start();
		waitFor(() -> cam.camera_status == 3);
	}

	@Test
	public void versionInfoShowsManifestVersion() {
		VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		assertEquals("1.0", ((TextView) version.findViewById(R.id.text)).getText().toString());
	}
}
