/*
 * Robolectric tests that drive the add-camera screens end to end against the base class's camera
 * fixture. Each screen is built from the intent the previous one started, and open checks that the
 * intent targets the expected class. The tests thereby follow the real flow: guide, search list,
 * check result and save, plus the manual path from CamAddWaysActivity. They then assert on
 * MainActivity.cameraList, the written config file and the toast texts.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddCameraTest extends AppTestBase {

	/**
	 * Fails if the started intent targets another class, then takes the activity through setup
	 * with that intent.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent from) {
		assertEquals(cls.getName(), from.getComponent().getClassName());
		return Robolectric.buildActivity(cls, from).setup().get();
	}

	/**
	 * Each call consumes one started intent; the result is null when none is pending.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Drains every intent MainActivity started at launch, so later calls to next see only what the
	 * test triggers.
	 */
	MainActivity startMainQuietly() {
		MainActivity main = startMain("sid");
		while (next(main) != null) {
		}
		return main;
	}

	/** Step2 with the searched camera picked as admin/123; returns what it opened. */
	static Intent pickSearched(Intent toStep2) throws Exception {
		CamAddGuideStep2 step2 = open(CamAddGuideStep2.class, toStep2);
		type(step2, R.id.user, "admin");
		type(step2, R.id.pwd, "123");
		ListView list = step2.findViewById(R.id.searched_list);
		// Exactly one searched camera must be listed, so position 0 is that camera.
		assertEquals(1, list.getAdapter().getCount());
		// The check finishes on another thread and its result arrives via the main looper, so the
		// wait uses peek, which leaves the intent for next to take.
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
		return next(step2);
	}

	@Test
	public void apGuideAddsTheSearchedCameraWhichConnectsAndIsSaved() throws Exception {
		MainActivity main = startMainQuietly();
		CamAddWaysActivity ways = Robolectric.buildActivity(CamAddWaysActivity.class).setup().get();
		ways.findViewById(R.id.btn_guide_ap).performClick();
		CamAddGuideStep1 step1 = open(CamAddGuideStep1.class, next(ways));
		// The first two clicks page within Step1 without starting any screen.
		for (int page = 0; page < 2; page++) {
			step1.findViewById(R.id.btn_next_step).performClick();
			assertNull(next(step1));
		}
		// The Wi-Fi settings button must be visible on the last page of the AP guide.
		assertEquals(View.VISIBLE, step1.findViewById(R.id.btn_wifiset).getVisibility());
		step1.findViewById(R.id.btn_next_step).performClick();
		Intent toStep2 = next(step1);
		// The guide index chosen on the ways screen reaches Step2 unchanged.
		assertEquals(0, toStep2.getIntExtra("guide", -1));

		Intent toStep10 = pickSearched(toStep2);
		// one left with back before the search ends opens nothing
		ActivityController<CamAddGuideStep10> left = Robolectric.buildActivity(CamAddGuideStep10.class, toStep10).setup();
		left.get().findViewById(R.id.guide_home_back).performClick();
		left.pause().stop().destroy();
		CamAddGuideStep10 step10 = open(CamAddGuideStep10.class, toStep10);
		// Advances the main looper by two seconds of simulated time, so anything Step10 scheduled
		// within that span runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		CamAddSaveActivity save = open(CamAddSaveActivity.class, next(step10));
		// Nothing else is pending after the save screen, so the instance left with back started
		// nothing.
		assertNull(next(step10));
		// The id comes from the searched camera, carried through Step2 and Step10.
		assertEquals("CAM-001", ((TextView) save.findViewById(R.id.id)).getText().toString());
		type(save, R.id.alias, "Porch");
		save.findViewById(R.id.save_btn).performClick();
		assertTrue(save.isFinishing());

		// Index 0 must be the new camera, which the alias check confirms.
		Ipcamera added = MainActivity.cameraList.get(0);
		assertEquals("Porch", added.alias);
		File config = new File(main.getFilesDir(), "camconfig.txt");
		// Both the connection and the file may finish after the click returns, so the test polls
		// for status 3 and for the file.
		waitFor(() -> added.camera_status == 3 && config.exists());
		// Reading the file back through MainActivity.readConfig checks that the id and password
		// survive the write and the parse.
		List<Ipcamera> saved = MainActivity.readConfig(new FileInputStream(config));
		assertEquals("CAM-001", saved.get(0).id);
		assertEquals("123", saved.get(0).pwd);
	}

	@Test
	public void cameraWithDhcpOffGetsDhcpSwitchedOnFromStep11() throws Exception {
		// With these fixture flags the user check fails, so Step2 must open Step11, which open
		// asserts.
		camera.dhcp = false;
		camera.reachable = false;
		startMainQuietly();
		// Opens Step2 directly with guide 2, skipping the earlier screens; setClassName lets the
		// class check in open pass.
		Intent toStep2 = new Intent().putExtra("guide", 2);
		toStep2.setClassName("com.braletor.wificam", CamAddGuideStep2.class.getName());
		CamAddGuideStep11 step11 = open(CamAddGuideStep11.class, pickSearched(toStep2));
		assertEquals(step11.getString(R.string.cam_not_open_dhcp),
				((TextView) step11.findViewById(R.id.check_fail_tip)).getText().toString());
		step11.findViewById(R.id.btn_set_hdcp).performClick();
		// This is asserted with no wait, so the change must be complete when performClick returns.
		assertTrue(camera.dhcp);
	}

	@Test
	public void manualAddTakesTheIdAndRefusesEmptyOrKnownIds() throws Exception {
		startMainQuietly();
		CamAddWaysActivity ways = Robolectric.buildActivity(CamAddWaysActivity.class).setup().get();
		ways.findViewById(R.id.btn_quick_manual).performClick();
		Intent manual = next(ways);
		CamAddSaveActivity save = open(CamAddSaveActivity.class, manual);
		// The first save is made with every field empty, to get the empty-id toast and a screen
		// that stays open.
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(save.getString(R.string.input_id_tip), ShadowToast.getTextOfLatestToast());
		type(save, R.id.id, "CAM-001");
		type(save, R.id.user, "admin");
		type(save, R.id.pwd, "123");
		save.findViewById(R.id.save_btn).performClick();
		assertTrue(save.isFinishing());
		Ipcamera added = MainActivity.cameraList.get(0);
		// No alias was typed, so the id stands in for it.
		assertEquals("CAM-001", added.alias);
		waitFor(() -> added.camera_status == 3);

		// The same manual intent opens a second save screen for the duplicate-id check.
		CamAddSaveActivity again = open(CamAddSaveActivity.class, manual);
		type(again, R.id.id, "CAM-001");
		again.findViewById(R.id.save_btn).performClick();
		// addCam must refuse the known id: the screen stays open, the duplicate toast shows and
		// the list still holds one camera.
		assertFalse(again.isFinishing());
		assertEquals(again.getString(R.string.input_same_id_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.cameraList.size());
	}
}
