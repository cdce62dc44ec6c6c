/*
 * Tests the TF card screen against recordings placed on the test camera: files grouped under day
 * headers, paging, playback, download and delete through the item menu, and an empty card. open()
 * connects a camera, adds it to MainActivity.cameraList and builds TFCardActivity with position 0,
 * which the screen's list is then built from, so recordings are added before open() is called.
 * waitForFiles then blocks until the loaded list settles.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.stubs.CameraStandIn.Record;
import com.solbevex.stubs.ShadowCamLib;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TFCardTest extends AppTestBase {
	TFCardActivity tf;
	Ipcamera cam;

	void open() throws Exception {
		cam = cam("123");
		MainActivity.cameraList.add(cam);
		cam.startConnect(false, 0);
		waitFor(() -> cam.camera_status == 3);
		tf = Robolectric.buildActivity(TFCardActivity.class, new Intent().putExtra("position", 0)).setup().get();
	}

	ExpandableListView list() {
		return (ExpandableListView) tf.findViewById(R.id.filelist);
	}

	int files() {
		ExpandableListAdapter a = list().getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < a.getGroupCount(); g++) {
			n += a.getChildrenCount(g);
		}
		return n;
	}

	void waitForFiles(int n) throws Exception {
		// Also waits for at least two laid-out child views, since the tests click getChildAt(1),
		// the first row under the first header.
		waitFor(() -> !tf.progressView.isShowing() && files() == n && list().getChildCount() > 1);
	}

	/** Noon, days before today. */
	static Calendar daysAgo(int days) {
		// Noon leaves room to step back minutes without leaving the day: 250 one-minute steps from
		// 12:00 end at 07:51, still two days ago.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/** The header the list shows for a day: its own name this year, else year-month-day. */
	static String header(Calendar day, String thisYear) {
		return day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? thisYear
				: day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	void record(String name, Calendar c) {
		long t = c.getTimeInMillis() / 1000;
		// Times are in seconds since the epoch; each file is 3000 bytes, the size movies()
		// expects.
		camera.records.add(new Record(name, t, t + 60, 3000, 1));
	}

	@Test
	public void recordingsAreGroupedByDayAndPlay() throws Exception {
		// Day 1 may fall in the previous year and day 400 always does, so header() picks the full
		// date there instead of the short label.
		int[] days = { 0, 1, 3, 10, 400 };
		for (int d : days) {
			record("r" + d, daysAgo(d));
		}
		open();
		waitForFiles(days.length);
		Calendar three = daysAgo(3), ten = daysAgo(10);
		// The week_days array is indexed directly by DAY_OF_WEEK, which runs from 1 for Sunday to
		// 7.
		String[] expected = { tf.getString(R.string.today), header(daysAgo(1), tf.getString(R.string.yesterday)),
				header(three, tf.getResources().getStringArray(R.array.week_days)[three.get(Calendar.DAY_OF_WEEK)]),
				header(ten, (ten.get(Calendar.MONTH) + 1) + "-" + ten.get(Calendar.DAY_OF_MONTH)), header(daysAgo(400), null) };
		ExpandableListAdapter a = list().getExpandableListAdapter();
		String[] shown = new String[a.getGroupCount()];
		for (int g = 0; g < shown.length; g++) {
			shown[g] = (String) a.getGroup(g);
		}
		assertArrayEquals(expected, shown);
		// The camera lists newest first, so child view 1 is the row for r0 under Today.
		list().performItemClick(list().getChildAt(1), 1, 0);
		Intent play = shadowOf(tf).getNextStartedActivity();
		assertEquals(TFCardVideoView.class.getName(), play.getComponent().getClassName());
		Robolectric.buildActivity(TFCardVideoView.class, play).setup();
		assertEquals("r0", ShadowCamLib.playingRecord.get(cam.session));
	}

	@Test
	public void moreThanAPageTurnsToTheNextAndBack() throws Exception {
		Calendar c = daysAgo(2);
		// 250 recordings against the camera's limit of 200 per search: the first page holds p0 to
		// p199 and the next page the 50 older ones.
		for (int i = 0; i < 250; i++) {
			record("p" + i, c);
			c.add(Calendar.MINUTE, -1);
		}
		open();
		waitForFiles(200);
		tf.findViewById(R.id.next_page).performClick();
		// the shown page scrolls while the next one loads
		list().scrollListBy(list().getHeight());
		waitForFiles(50);
		tf.findViewById(R.id.last_page).performClick();
		waitForFiles(200);
		// Back on the first page, the newest recording p0 leads again.
		assertEquals("p0", ((TFFileBean) list().getExpandableListAdapter().getChild(0, 0)).name);
	}

	View menu(String title) {
		list().getChildAt(1).findViewById(R.id.camlist_item_more).performClick();
		PopupWindow popup = shadowOf(tf.getApplication()).getLatestPopupWindow();
		ArrayList<View> found = new ArrayList<View>();
		popup.getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View item = (View) found.get(0).getParent();
		item.performClick();
		return item;
	}

	/** The downloaded recordings, each whole. */
	boolean movies(int n) {
		// listFiles gives null while the folder is missing, which counts as not yet downloaded.
		File[] saved = new File(SAVE_DIR + camera.id).listFiles((d, name) -> name.endsWith(".mov"));
		return saved != null && saved.length == n && Arrays.stream(saved).allMatch(f -> f.length() == 3000);
	}

	@Test
	public void itemMenuDownloadsAndDeletesARecording() throws Exception {
		record("new", daysAgo(1));
		record("old", daysAgo(2));
		open();
		waitForFiles(2);
		menu(tf.getString(R.string.item_download));
		waitFor(() -> movies(1) && !ShadowDialog.getLatestDialog().isShowing());
		// The camera fills a recording with byte i at index i, so a whole download has 2 at index
		// 2.
		assertEquals(2, Files.readAllBytes(new File(SAVE_DIR + camera.id).listFiles()[0].toPath())[2]);
		menu(tf.getString(R.string.item_download));
		waitFor(() -> movies(2) && !ShadowDialog.getLatestDialog().isShowing());
		// The first row is the newer recording, so deleting it removes new on the camera and
		// leaves old in the list.
		menu(tf.getString(R.string.item_delete));
		waitForFiles(1);
		assertNull(camera.record("new"));
	}

	@Test
	public void cardWithoutRecordingsSaysSo() throws Exception {
		open();
		// With no records, the camera's search answers result 0.
		waitFor(() -> tf.findViewById(R.id.no_file_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list().getVisibility());
	}
}
