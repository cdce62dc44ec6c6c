/*
 * Tests MainActivity itself: restoring cameras from camconfig.txt, tabs and the back key, the
 * update offer, LAN search events, network changes and push tags. Cameras are added to the static
 * cameraList before startMain, because MainActivity takes the list as it starts. The loopback
 * camera answers both the search and the connection, so tests wait for camera_status 3. network()
 * sets the active network and sends the connectivity broadcast, which reaches MainActivity and
 * also a receiver that toasts even when no MainActivity has started.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.stubs.CameraStandIn;
import com.solbevex.stubs.ShadowCamLib;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/**
	 * The tab shown is the LocalActivityManager's current activity, and its decor view must be the
	 * only child of container.
	 */
	static Activity tab(MainActivity main) {
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		LinearLayout container = (LinearLayout) main.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		assertSame(child.getWindow().getDecorView(), container.getChildAt(0));
		return child;
	}

	@Test
	public void savedCameraComesBackAfterRestartFoundAndConnected() throws Exception {
		MainActivity.cameraList.add(cam("123"));
		// The first instance saves the file, and clearing the statics mimics a restart; the second
		// startMain reads the file back. The search at start matches the saved camera, giving it
		// the loopback host and port and lan_status 1. camSearchList stays empty, since it only
		// holds cameras not in cameraList.
		startMain(null).saveConfig();
		MainActivity.cameraList.clear();
		MainActivity.jpushTags.clear();
		startMain(null);
		Ipcamera back = MainActivity.cameraList.get(0);
		assertEquals("CAM-001 Porch admin", back.id + " " + back.alias + " " + back.user);
		assertEquals("127.0.0.1", back.host);
		assertEquals(camera.port(), back.port);
		assertEquals(1, back.lan_status);
		assertTrue(MainActivity.camSearchList.isEmpty());
		// The tag for CAM-001 is CAM_001.
		assertEquals(Collections.singleton("CAM_001"), JPushInterface.tags);
		waitFor(() -> back.camera_status == 3);
	}

	@Test
	public void brokenConfigFileGivesNoCamerasAndTheFoundOneIsUnknown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The XML is cut short. The broken file gives an empty camera list rather than an
		// exception, so the camera that the search finds lands in camSearchList.
		Files.write(new File(app.getFilesDir(), "camconfig.txt").toPath(), "<cameras><camera".getBytes());
		startMain(null);
		assertTrue(MainActivity.cameraList.isEmpty());
		assertEquals("CAM-001", MainActivity.camSearchList.get(0).id);
	}

	@Test
	public void tabsAndBackAsksBeforeExit() throws Exception {
		MainActivity main = startMain("s1");
		// mSid is static and taken from the sid extra.
		assertEquals("s1", MainActivity.mSid);
		// Waits for the dialog shown at start to close before the tabs are checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(tab(main) instanceof CamListActivity);
		main.findViewById(R.id.main_layout_file).performClick();
		assertTrue(tab(main) instanceof CamFileListActivity);
		main.findViewById(R.id.main_layout_setting).performClick();
		assertTrue(tab(main) instanceof SettingActivity);
		// Back asks with exit_tip; the negative button closes the dialog and leaves MainActivity
		// running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_tip), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * The offer is shown on resume once the version check has answered, so each round pauses and
	 * resumes the screen until a dialog exists.
	 */
	static AlertDialog waitUpdateDialog(ActivityController<MainActivity> c) throws Exception {
		waitFor(() -> {
			c.pause().resume();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newVersionDownloadsAndInstalls() throws Exception {
		// latestVersion 9.0 makes an update available. The apk is 5000 bytes with the last one set
		// to 7, so a copy of the right length that lacks the final byte still differs.
		cloud.latestVersion = "9.0";
		cloud.apk = new byte[5000];
		cloud.apk[4999] = 7;
		// Storage is reported as mounted before MainActivity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog d = waitUpdateDialog(c);
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Intent[] install = new Intent[1];
		// The download runs with a ProgressDialog. The install intent must be ACTION_VIEW with the
		// package-archive type and the path of UCCAM.apk in getFilesDir, and the progress dialog
		// must be closed by then.
		waitFor(() -> (install[0] = shadowOf(c.get()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(c.get().getFilesDir(), "UCCAM.apk");
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertArrayEquals(cloud.apk, Files.readAllBytes(apk.toPath()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void refusedUpdateIsNotOfferedAgain() throws Exception {
		cloud.latestVersion = "9.0";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog d = waitUpdateDialog(c);
		// After refusing, another resume must not raise a new dialog: the latest dialog is still
		// d, and it is hidden.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().resume();
		assertSame(d, ShadowDialog.getLatestDialog());
		assertFalse(d.isShowing());
	}

	/**
	 * Builds a search result with the given id, currect_ip and port.
	 */
	static CamSearchedInfo found(String id, String ip, int port) {
		CamSearchedInfo i = new CamSearchedInfo();
		i.id = id;
		i.currect_ip = ip;
		i.port = port;
		return i;
	}

	@Test
	public void searchReportsCamerasThatStartMoveAndStop() throws Exception {
		Ipcamera saved = cam("123");
		MainActivity.cameraList.add(saved);
		MainActivity main = startMain(null);
		assertEquals(1, saved.lan_status);
		// Starting with the camera found on the LAN also sets the camera's clock to the current
		// epoch seconds, within 5 s.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(camera.params.get("clock")), 5);
		waitFor(() -> saved.camera_status == 3);
		// These checks run without waiting, so the search report has already reached the Ipcamera
		// when stop returns: lan_status 0, wifi_info cleared, and status 0 with NOT_FOUND.
		camera.stop();
		assertEquals(0, saved.lan_status);
		assertNull(saved.wifi_info);
		assertEquals("0 " + ShadowCamLib.NOT_FOUND, saved.camera_status + " " + saved.error);
		// A restarted camera with the same id is picked up on its new port. Once a second instance
		// starts and the first stops, the saved camera follows the moved one's port.
		CameraStandIn back = new CameraStandIn("CAM-001", "admin", "123").start();
		assertEquals(back.port() + " 1", saved.port + " " + saved.lan_status);
		waitFor(() -> saved.camera_status == 3);
		CameraStandIn moved = new CameraStandIn("CAM-001", "admin", "123").start();
		back.stop();
		assertEquals(moved.port() + " 1", saved.port + " " + saved.lan_status);
		// Calling searchedCamChange with event 2, an empty address and port 82 leaves the saved
		// port as it was.
		main.searchedCamChange(2, found("CAM-001", "", 82));
		assertEquals(moved.port(), saved.port);

		// An id not in cameraList goes into camSearchList, and restarting the search reports it
		// again.
		CameraStandIn unknown = new CameraStandIn("CAM-XYZ", "admin", "123").start();
		CamLib.stopSearchCam();
		CamLib.startSearchCam();
		assertEquals(1, MainActivity.camSearchList.size());
		CameraStandIn unknownMoved = new CameraStandIn("CAM-XYZ", "admin", "123").start();
		unknown.stop();
		while (AddCameraTest.next(main) != null) {
		}
		Intent toStep2 = new Intent().setClassName("com.braletor.wificam", CamAddGuideStep2.class.getName());
		// Picking the moved unknown camera from step 2 leads to CamAddGuideStep10; once that
		// camera stops, camSearchList is empty.
		assertEquals(CamAddGuideStep10.class.getName(), AddCameraTest.pickSearched(toStep2).getComponent().getClassName());
		unknownMoved.stop();
		assertTrue(MainActivity.camSearchList.isEmpty());
	}

	static ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void network(NetworkInfo info) {
		// Setting the network alone changes nothing in the app; the broadcast is what the
		// receivers react to, and idling delivers it.
		shadowOf(cm()).setActiveNetworkInfo(info);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A connected Wi-Fi NetworkInfo, used to bring the network back.
	 */
	static NetworkInfo wifi() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void networkLossStopsCamerasAndReturnReconnects() throws Exception {
		Ipcamera saved = cam("123");
		MainActivity.cameraList.add(saved);
		startMain(null);
		waitFor(() -> saved.camera_status == 3);
		// Rebroadcasting the current network gives one toast and leaves the camera online. Losing
		// the network stops the camera (status 0) with "no network", and Wi-Fi coming back shows
		// "wifi network" and reconnects it.
		network(cm().getActiveNetworkInfo());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(3, saved.camera_status);
		network(null);
		assertEquals(0, saved.camera_status);
		assertTrue(ShadowToast.showedToast("no network"));
		network(wifi());
		assertTrue(ShadowToast.showedToast("wifi network"));
		waitFor(() -> saved.camera_status == 3);
	}

	@Test
	public void manifestReceiverToastsNetworkType() {
		// With no MainActivity started, a receiver still toasts the network type: "wifi network",
		// then "disconnect" for no network.
		network(wifi());
		assertEquals("wifi network", ShadowToast.getTextOfLatestToast());
		network(null);
		assertEquals("disconnect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushTagsRetryAfterOneSecondOn6002() {
		MainActivity.cameraList.add(cam("123"));
		startMain(null);
		assertEquals(Collections.singleton("CAM_001"), JPushInterface.tags);
		JPushInterface.tags = null;
		// A 6002 result schedules the tag call again after one second: nothing is set at 900 ms,
		// and the tags are back by 1000 ms.
		MainActivity.mTagsCallback.gotResult(6002, null, MainActivity.jpushTags);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(JPushInterface.tags);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Collections.singleton("CAM_001"), JPushInterface.tags);
	}

	@Test
	public void pushOffRegistersNoTags() {
		// With rec_msg false in set_info, jpushTags still collects the camera's tag, but
		// JPushInterface receives an empty set.
		RuntimeEnvironment.getApplication().getSharedPreferences("set_info", Context.MODE_PRIVATE).edit()
				.putBoolean("rec_msg", false).commit();
		MainActivity.cameraList.add(cam("123"));
		startMain(null);
		assertTrue(MainActivity.jpushTags.contains("CAM_001"));
		assertTrue(JPushInterface.tags.isEmpty());
	}
}
