/*
 * Tests the files tab and the two alarm screens against the loopback camera and account server
 * that AppTestBase starts. The files test creates files in per-camera folders under SAVE_DIR,
 * opens the files tab of MainActivity and reads the picture and video counts from the list rows.
 * The push test builds PictureViewDialog from a push intent and follows it to AlarmShowActivity.
 * The alarm tests build AlarmShowActivity through alarm() and poll with waitFor, because pictures
 * and errors arrive from background threads. The camera's answers are set through its fields
 * (params, answersLeft, alarmPictures) before each screen is built.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlarmAndFilesTest extends AppTestBase {

	/**
	 * Unlike CamListTest's helper, this reads the text whether or not the view is visible.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void filesTabCountsSavedPicturesAndVideosPerCamera() throws Exception {
		// Both cameras come from cam("123") and so share the loopback camera's id. The ids are
		// overwritten so that each camera gets its own folder, SAVE_DIR + id.
		Ipcamera withFiles = cam("123"), without = cam("123");
		withFiles.id = "FILES-1";
		without.id = "FILES-2";
		MainActivity.cameraList.addAll(Arrays.asList(withFiles, without));
		// The folder for later is only made after the first counts are checked, so the second
		// camera starts with no folder at all and must show 0.
		File dir = new File(SAVE_DIR + withFiles.id), later = new File(SAVE_DIR + without.id);
		dir.mkdirs();
		try {
			// Two names end in .jpg and two in .mp4 or .mov, so the row must read 2 pictures and 2
			// videos; 5.txt counts as neither.
			for (String name : new String[] { "1.jpg", "2.jpg", "3.mp4", "4.mov", "5.txt" }) {
				new File(dir, name).createNewFile();
			}
			MainActivity main = startMain("sid");
			main.findViewById(R.id.main_layout_file).performClick();
			// The current tab's view is the only child of container, as MainScreenTest.tab
			// asserts, so child 0 is the files screen.
			View tab = ((LinearLayout) main.findViewById(R.id.container)).getChildAt(0);
			ListView list = tab.findViewById(R.id.filelist);
			// Rows are only laid out once the main looper runs; without idling, the ListView may
			// have no children yet.
			shadowOf(Looper.getMainLooper()).idle();
			View row = list.getChildAt(0);
			// Row 0 belongs to withFiles, whose alias Porch comes from cam().
			assertEquals("Porch", text(row, R.id.camlist_item_alias));
			assertEquals("2", text(row, R.id.pic_file_num));
			assertEquals("2", text(row, R.id.video_file_num));
			assertEquals(R.drawable.files_picture,
					shadowOf(((ImageView) row.findViewById(R.id.pic_file_icon)).getDrawable()).getCreatedFromResId());
			row = list.getChildAt(1);
			// Both cameras carry the same alias, so the second row is identified by its id text
			// instead.
			assertEquals("FILES-2", text(row, R.id.camlist_item_id));
			assertEquals("0", text(row, R.id.pic_file_num));
			assertEquals("0", text(row, R.id.video_file_num));

			// a recording of the second camera saved while the camera list shows
			main.findViewById(R.id.main_layout_camlist).performClick();
			later.mkdirs();
			new File(later, "6.mov").createNewFile();
			// list still refers to the ListView captured on the first visit. The assertion
			// therefore passes only if returning to the tab updates that list instead of keeping
			// the first counts.
			main.findViewById(R.id.main_layout_file).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1", text(list.getChildAt(1), R.id.video_file_num));
		} finally {
			// Both folders are removed in finally even when an assertion fails; their ids differ
			// from camera.id, which is the only folder stopStandIns removes.
			deleteTree(dir);
			deleteTree(later);
		}
	}

	@Test
	public void pushDialogNamesTheCameraAndOpensItsAlarm() {
		MainActivity.cameraList.add(cam("123"));
		// The payload writes cameraid with an underscore, while the alarm screen receives CAM-001
		// with a hyphen, as the CAMERAID assertion below shows.
		Intent push = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"cameraid\":\"CAM_001\",\"time\":\"1700000000\"}")
				.putExtra("cn.jpush.android.ALERT", "Motion");
		PictureViewDialog dialog = Robolectric.buildActivity(PictureViewDialog.class, push).setup().get();
		// The dialog names the camera by the alias of the matching entry in cameraList, which is
		// why the camera is added first.
		assertEquals("alias: Porch", text(dialog.getWindow().getDecorView(), R.id.jpush_camera_id_show));
		dialog.findViewById(R.id.jpush_tips_yes).performClick();
		// Tapping yes must start AlarmShowActivity with the camera id and the alert text, and then
		// finish the dialog.
		Intent alarm = shadowOf(dialog).getNextStartedActivity();
		assertEquals(AlarmShowActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals("CAM-001", alarm.getStringExtra("CAMERAID"));
		assertEquals("Motion", alarm.getStringExtra("ALARMMESSAGE"));
		assertTrue(dialog.isFinishing());

		// With no extras at all, and with a payload that lacks cameraid, the dialog finishes at
		// once instead of staying open.
		assertTrue(Robolectric.buildActivity(PictureViewDialog.class).setup().get().isFinishing());
		Intent noCamera = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"time\":\"1700000000\"}");
		assertTrue(Robolectric.buildActivity(PictureViewDialog.class, noCamera).setup().get().isFinishing());
	}

	/**
	 * Adds the camera to the static list before the screen starts, so that the id passed in
	 * CAMERAID matches an entry there. Returns the activity after the full setup lifecycle has
	 * run.
	 */
	AlarmShowActivity alarm(Ipcamera cam) {
		MainActivity.cameraList.add(cam);
		Intent i = new Intent().putExtra("CAMERAID", cam.id).putExtra("ALARMMESSAGE", "Motion");
		return Robolectric.buildActivity(AlarmShowActivity.class, i).setup().get();
	}

	@Test
	public void alarmPicturesDownloadPageAndSaveOnce() throws Exception {
		Ipcamera cam = cam("123");
		// cam() sets neither host nor port; here they point at the loopback camera. The error test
		// relies on leaving them unset.
		cam.host = "127.0.0.1";
		cam.port = camera.port();
		AlarmShowActivity a = alarm(cam);
		TextView number = a.findViewById(R.id.alarm_picture_number);
		View next = a.findViewById(R.id.alarm_picture_next);
		// The counter reads index/total. 1/3 appears once the first of the three pictures served
		// by the camera has arrived.
		waitFor(() -> "1/3".equals(number.getText().toString()));
		// The click happens inside the polled condition, so the screen keeps stepping forward as
		// more pictures arrive until it reaches 3/3.
		waitFor(() -> {
			next.performClick();
			return "3/3".equals(number.getText().toString());
		});
		// Next at the last picture stays at 3/3 and last steps back to 2/3, so paging does not
		// wrap around.
		next.performClick();
		assertEquals("3/3", number.getText().toString());
		a.findViewById(R.id.alarm_picture_last).performClick();
		assertEquals("2/3", number.getText().toString());

		View save = a.findViewById(R.id.alarm_save);
		// The first save writes picture 2 into SAVE_DIR + camera.id and shows save_success;
		// exactly one .jpg file must result.
		save.performClick();
		assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(SAVE_DIR + camera.id).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// Comparing the first two bytes checks the file's content, not only its name.
		byte[] head = Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2);
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, head);
		// Saving the same picture a second time shows save_yet and writes no new file.
		save.performClick();
		assertEquals(a.getString(R.string.save_yet), ShadowToast.getTextOfLatestToast());
		// picture 3 saved right after picture 2 is another file
		next.performClick();
		save.performClick();
		assertEquals(2, new File(SAVE_DIR + camera.id).listFiles().length);
	}

	@Test
	public void alarmErrorsShowAndEndTheLoading() throws Exception {
		Ipcamera cam = cam("123");
		// cam() sets no host, so the screen ends with "camera host error" shown in its counter
		// field.
		TextView number = alarm(cam).findViewById(R.id.alarm_picture_number);
		waitFor(() -> "camera host error".equals(number.getText().toString()));

		// no alarm pictures, and the camera drops off before the picture count
		cam.host = "127.0.0.1";
		cam.port = camera.port();
		// These camera answers are set before alarm(cam) builds the screen, so the screen's first
		// requests already see them.
		camera.params.put("alarm_mail", "0");
		camera.answersLeft = 1;
		AlarmShowActivity offline = alarm(cam);
		TextView shown = offline.findViewById(R.id.alarm_picture_number);
		// afterTextChanged may run on any thread, so the set is concurrent; it records every
		// thread that changed the counter's text.
		Set<Thread> writers = ConcurrentHashMap.newKeySet();
		shown.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				writers.add(Thread.currentThread());
			}
		});
		// Waiting for both the message and the closed progress view checks that an error also ends
		// the loading, not only that it is reported.
		waitFor(() -> "network error".equals(shown.getText().toString()) && !offline.progressView.isShowing());
		// the screen's views change on the UI thread only
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), writers);

		// every picture fails: save has nothing to save
		camera.answersLeft = Integer.MAX_VALUE;
		camera.alarmPictures = 0;
		AlarmShowActivity none = alarm(cam);
		// The counter is read through the decor view here. 0/0 leaves no picture to save, and the
		// progress view must still close.
		waitFor(() -> "0/0".equals(text(none.getWindow().getDecorView(), R.id.alarm_picture_number))
				&& !none.progressView.isShowing());
		none.findViewById(R.id.alarm_save).performClick();
		assertEquals(none.getString(R.string.download_alarm_image_failed), ShadowToast.getTextOfLatestToast());
	}
}
