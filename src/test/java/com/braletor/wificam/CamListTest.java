/*
 * Tests the camera list tab of MainActivity against the loopback camera. start() puts one camera
 * made by cam() into the static list before MainActivity starts. List rows sit one past their
 * cameraList index, so the camera is row 1. Helpers read icons and texts only when their view is
 * visible, tap items in a row's popup menu, and check the next activity that main started. Tests
 * change the camera's answers through its fields (alarmStatus, diskStatus, pwd, params) and wait
 * on the row or on the Ipcamera's status fields, which change from background threads.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.stubs.ShadowCamLib;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class CamListTest extends AppTestBase {
	/**
	 * Set by start(), which every test calls first, directly or through startOnline.
	 */
	MainActivity main;
	Ipcamera cam;

	/**
	 * The camera is added before MainActivity starts, so it is in the list from the first layout.
	 */
	void start(String pwd) {
		cam = cam(pwd);
		MainActivity.cameraList.add(cam);
		main = startMain(null);
	}

	void startOnline() throws Exception {
		start("123");
		// The connection comes from MainActivity's own threads after a delay, so the test polls
		// until the online icon appears.
		waitFor(() -> icon(row(1), R.id.camlist_camera_status) == R.drawable.camera_online);
	}

	ListView list() {
		// The tab's view is the only child of container, and camlist is looked up inside it.
		return (ListView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.camlist);
	}

	View row(int position) {
		return list().getChildAt(position);
	}

	static int icon(View row, int id) {
		ImageView v = (ImageView) row.findViewById(id);
		// Returns 0 for a hidden icon and otherwise the drawable's resource id, so assertions can
		// tell "hidden" apart from a particular icon.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
	}

	String text(View row, int id) {
		TextView v = (TextView) row.findViewById(id);
		// Same rule for text: null means the view is hidden.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	/** Opens the row's menu and taps the item with this title; null when the menu has no such item. */
	View menu(String title) {
		// The menu always opens from row 1, which holds the only camera in the tests that use it.
		row(1).findViewById(R.id.camlist_item_more).performClick();
		// Robolectric keeps the last popup shown by the application, which is the menu just
		// opened.
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		// Matching is by contained text and ignores case, so "TF" finds any item whose label
		// contains it.
		popup.getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		if (found.isEmpty()) {
			return null;
		}
		// The matched view is the item's label. Its parent is the clickable item, and the TF test
		// checks that parent's index.
		View item = (View) found.get(0).getParent();
		item.performClick();
		// Tapping an item must also close the menu.
		assertFalse(popup.isShowing());
		return item;
	}

	Intent next(Class<?> cls) {
		// Each screen opened from the row gets position 0, the cameraList index of the single
		// camera.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("position", -1));
		return i;
	}

	Ipcamera saved() throws Exception {
		// Reads the config file back, so edits are checked on disk and not only on the live
		// Ipcamera.
		return MainActivity.readConfig(main.openFileInput("camconfig.txt")).get(0);
	}

	@Test
	public void rowShowsTheCameraAndFollowsItsMessages() throws Exception {
		// alarmStatus 1 makes the row show the informaintion icon in the alarm slot.
		camera.alarmStatus = 1;
		start("123");
		waitFor(() -> icon(row(1), R.id.camlist_camera_status) == R.drawable.camera_online);
		View row = row(1);
		assertEquals("Porch", text(row, R.id.camlist_item_name));
		assertEquals("CAM-001", text(row, R.id.camlist_item_info));
		assertEquals(R.drawable.informaintion, icon(row, R.id.camlist_alarm_status));
		// The disk text and Wi-Fi icon come from values the camera reports; at these values the
		// disk status icon stays hidden (0).
		assertEquals("4.8G/8.0G", text(row, R.id.camlist_disk_info));
		assertEquals(0, icon(row, R.id.camlist_disk_status));
		assertEquals(R.drawable.wifi_80, icon(row, R.id.camlist_wifi_status));
		// Stopping the connection hides the status icon, which icon() reports as 0.
		cam.stopConnect();
		waitFor(() -> icon(row(1), R.id.camlist_camera_status) == 0);
	}

	@Test
	public void refusedCameraShowsAsFailed() throws Exception {
		// A wrong password gives the failed icon, and the disk text stays hidden (null).
		start("bad");
		waitFor(() -> icon(row(1), R.id.camlist_camera_status) == R.drawable.camera_failed);
		assertEquals(null, text(row(1), R.id.camlist_disk_info));
	}

	@Test
	public void openingAnOnlineCameraPlaysItsVideo() throws Exception {
		startOnline();
		// An online camera goes straight to VideoActivity1, and building that screen starts
		// playback of the camera's session.
		list().performItemClick(row(1), 1, 0);
		Robolectric.buildActivity(VideoActivity1.class, next(VideoActivity1.class)).setup();
		assertTrue(ShadowCamLib.playing.contains(cam.session));
	}

	@Test
	public void withoutReconnectionTheCameraConnectsBeforeItOpens() throws Exception {
		start("123");
		// With recontable off, the tap opens CamConnectingActivity with CAM_OPEN_ID. That screen
		// finishes once connected, and the video screen is then started from main.
		main.recontable = false;
		list().performItemClick(row(1), 1, 0);
		Intent i = next(CamConnectingActivity.class);
		assertEquals(CamListActivity.CAM_OPEN_ID, i.getIntExtra("intent", 0));
		CamConnectingActivity connecting = Robolectric.buildActivity(CamConnectingActivity.class, i).setup().get();
		waitFor(connecting::isFinishing);
		Robolectric.buildActivity(VideoActivity1.class, next(VideoActivity1.class)).setup();
		assertTrue(ShadowCamLib.playing.contains(cam.session));
	}

	@Test
	public void cameraNotOnlineTellsWhyAndOffersToEditARefusedPassword() throws Exception {
		// missing has no host, so it ends NOT_FOUND, while cam with "bad" ends REFUSED. missing is
		// added first and so takes row 1 (index 0); cam takes row 2 (index 1), which is why the
		// edit intent carries position 1.
		Ipcamera missing = new Ipcamera();
		missing.id = "CAM-404";
		MainActivity.cameraList.add(missing);
		start("bad");
		waitFor(() -> cam.error == ShadowCamLib.REFUSED && missing.error == ShadowCamLib.NOT_FOUND);
		list().performItemClick(row(1), 1, 0);
		// A camera that was not found only shows a toast: connecting_fail_tip joined with the
		// third entry of the errors array.
		assertEquals(main.getString(R.string.connecting_fail_tip) + main.getResources().getStringArray(R.array.errors)[2],
				ShadowToast.getTextOfLatestToast());
		list().performItemClick(row(2), 2, 0);
		// A refused camera instead asks in a dialog, and its positive button opens CamEditActivity
		// for that camera.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CamEditActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("position", -1));
	}

	@Test
	public void advancedSettingsOpenTheCameraPagesWithTheirBridge() throws Exception {
		startOnline();
		// Advanced settings opens MyWebView with CAM_SET_ID. It loads setting.html from the assets
		// and exposes a bridge to the page under the name client.
		menu(main.getString(R.string.item_advance_set));
		Intent i = next(MyWebView.class);
		assertEquals(CamListActivity.CAM_SET_ID, i.getIntExtra("intent", 0));
		MyWebView web = Robolectric.buildActivity(MyWebView.class, i).setup().get();
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.wv));
		assertEquals("file:///android_asset/app/setting.html", page.getLastLoadedUrl());
		MyWebView.WebAppInterface client = (MyWebView.WebAppInterface) page.getJavascriptInterface("client");
		// The page reads the camera's user, password, ssl flag, host and port from this query
		// string.
		assertTrue(client.getQueryString().startsWith("?user=admin&pwd=123&ssl=0&host=127.0.0.1&port=" + camera.port() + "&"));
		// a password with query characters, as the page sets it
		camera.pwd = "4&5=6#";
		// changePwd writes the new password to the config file. The query escapes & = # as %26 %3D
		// %23, so the page still reads one pwd value. The camera's own password was changed first,
		// so the camera can come back online with it.
		client.changePwd("4&5=6#");
		assertEquals("4&5=6#", saved().pwd);
		assertTrue(client.getQueryString().startsWith("?user=admin&pwd=4%265%3D6%23&ssl=0&"));
		waitFor(() -> cam.camera_status == 3);
		// exitWeb finishes the web screen.
		client.exitWeb();
		assertTrue(web.isFinishing());
		// The same intent with CAM_GUARD_ID loads alarming.html instead.
		i.putExtra("intent", CamListActivity.CAM_GUARD_ID);
		web = Robolectric.buildActivity(MyWebView.class, i).setup().get();
		assertEquals("file:///android_asset/app/alarming.html",
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		// Opening both asset files makes the test fail if either page is missing from the assets.
		web.getAssets().open("app/setting.html").close();
		web.getAssets().open("app/alarming.html").close();
	}

	@Test
	public void menuOffersTheCardOnlyWhenTheCameraHasOne() throws Exception {
		// With diskStatus 0 the menu has no TF item; with -2 the TF item appears first and opens
		// TFCardActivity.
		camera.diskStatus = 0;
		startOnline();
		assertEquals(null, menu("TF"));
		camera.diskStatus = -2;
		// The camera is reconnected so that the menu reflects the new disk status.
		cam.stopConnect();
		cam.startConnect(false, 0);
		waitFor(() -> cam.camera_status == 3);
		View item = menu("TF");
		assertEquals(0, ((ViewGroup) item.getParent()).indexOfChild(item));
		next(TFCardActivity.class);
	}

	@Test
	public void adjustTimeSetsTheCameraClock() throws Exception {
		startOnline();
		// params is cleared so that only values sent by the adjust action are present.
		camera.params.clear();
		TimeZone zone = TimeZone.getDefault();
		// a zone with daylight saving: the camera gets the offset in force now
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			menu(main.getString(R.string.item_adjust));
			// tz is the negated UTC offset in seconds. In Berlin the offset is +2 h (7200000 ms)
			// in summer, giving "-7200", and +1 h in winter, giving "-3600".
			assertEquals(String.valueOf(-TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000),
					camera.params.get("tz"));
		} finally {
			// Restored in finally so that later tests run in the usual zone.
			TimeZone.setDefault(zone);
		}
		assertEquals(main.getString(R.string.time_adjust), ShadowToast.getTextOfLatestToast());
		// clock must lie within 5 s of the current epoch seconds.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(camera.params.get("clock")), 5);
	}

	@Test
	public void adjustTimeOnACameraThatRefusesChangesNothing() throws Exception {
		startOnline();
		camera.params.clear();
		// The camera's password changes after the connection was made, so the adjust request is
		// refused: no_permission is shown and no clock is written.
		camera.pwd = "456";
		menu(main.getString(R.string.item_adjust));
		assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
		assertFalse(camera.params.containsKey("clock"));
	}

	@Test
	public void editSavesTheCameraAndReconnectsIt() throws Exception {
		startOnline();
		menu(main.getString(R.string.item_edit));
		CamEditActivity edit = Robolectric.buildActivity(CamEditActivity.class, next(CamEditActivity.class)).setup().get();
		((TextView) edit.findViewById(R.id.alias)).setText("Garden");
		((TextView) edit.findViewById(R.id.pwd)).setText("456");
		// The camera takes the new password as well, so the reconnect after saving can succeed.
		camera.pwd = "456";
		edit.findViewById(R.id.save_btn).performClick();
		// Saving finishes the edit screen and updates the live Ipcamera as well as the config
		// file.
		assertTrue(edit.isFinishing());
		assertEquals("Garden", cam.alias);
		assertEquals("Garden", saved().alias);
		assertEquals("456", saved().pwd);
		// The row shows the new alias once the camera is online again.
		waitFor(() -> cam.camera_status == 3 && "Garden".equals(text(row(1), R.id.camlist_item_name)));
	}

	@Test
	public void deleteForgetsTheCamera() throws Exception {
		startOnline();
		// Delete removes the camera from the list, its tag from JPushInterface.tags and its entry
		// from the config file. The list then keeps one child, and camera_status drops to 0.
		menu(main.getString(R.string.item_delete));
		assertTrue(MainActivity.cameraList.isEmpty());
		assertFalse(JPushInterface.tags.contains("CAM_001"));
		assertTrue(MainActivity.readConfig(main.openFileInput("camconfig.txt")).isEmpty());
		waitFor(() -> list().getChildCount() == 1);
		assertEquals(0, cam.camera_status);
	}
}
