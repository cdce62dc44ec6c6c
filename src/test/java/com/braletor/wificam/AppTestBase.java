/*
 * Shared base for the Robolectric screen tests. Before each test it also clears the static camera
 * lists, the sid, the play sets of ShadowCamLib and the JPushInterface state, because statics
 * outlive a single test. After each test it waits for MainActivity's threads and disconnects every
 * listed camera before it stops the servers, so that no camera message reaches a torn-down screen.
 * Tests get results from background threads through waitFor, and build cameras and the main screen
 * through cam() and startMain().
 */
package com.braletor.wificam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.stubs.CameraStandIn;
import com.solbevex.stubs.CloudStandIn;
import com.solbevex.stubs.ShadowCamLib;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the account, update and camera stand-ins on loopback, points the app at them, and resets its statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Pictures are saved into one subfolder per camera id below this folder; tests append the id
	 * and clean up with deleteTree.
	 */
	static final String SAVE_DIR = "/mnt/sdcard/DCIM/Mini WiFi Cam/";
	CloudStandIn cloud;
	CameraStandIn camera;

	@Before
	public void startStandIns() throws Exception {
		cloud = new CloudStandIn("alice", "secret").start();
		cloud.pointAppAt();
		CloudStandIn.trustKey();
		// The camera has id CAM-001 and accepts admin with password 123. cam() copies the id and
		// user, so cam("123") connects, while a different password, as in the "bad" tests, is
		// refused.
		camera = new CameraStandIn("CAM-001", "admin", "123").start();
		// These lists are static on MainActivity; without clearing them, cameras from an earlier
		// test would show up in the next one.
		MainActivity.cameraList.clear();
		MainActivity.camSearchList.clear();
		MainActivity.jpushTags.clear();
		MainActivity.mSid = null;
		ShadowCamLib.playing.clear();
		ShadowCamLib.playingRecord.clear();
		JPushInterface.tags = null;
		JPushInterface.stopped = false;
	}

	@After
	public void stopStandIns() throws InterruptedException {
		// MainActivity's own threads connect cameras 1 s after start and 2 s after an add: let them end here
		joinThreadsOf(MainActivity.class);
		for (Ipcamera cam : MainActivity.cameraList) {
			// detached first, so no camera message reaches a screen after this test
			cam.detachListener();
			cam.stopConnect();
		}
		CamLib.stopSearchCam();
		CameraStandIn.stopAll();
		cloud.stop();
		// Only camera.id's folder is removed here; tests that save under other ids delete those
		// folders themselves.
		deleteTree(new File(SAVE_DIR + camera.id));
	}

	/** Waits (5 s at most each) for the threads that the screen's own code started. */
	static void joinThreadsOf(Class<?> screen) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by their own class name, so only Thread subclasses nested in the
			// screen class (named Screen$...) are joined. A plain Thread running a Runnable is not
			// matched.
			if (t.getClass().getName().startsWith(screen.getName() + "$")) {
				// The timed join returns after 5 s even if the thread is still running, so a stuck
				// thread cannot hang teardown.
				t.join(5000);
			}
		}
	}

	static void deleteTree(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete fails on a non-empty directory; its result is
		// ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper until the condition holds (15 s at most, past the 10 s reconnect interval). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round runs the posted UI work first, so results that background threads post to
			// the main thread are visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true in the
			// last round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** A camera as the add screens make it, for the stand-in camera. */
	Ipcamera cam(String pwd) {
		Ipcamera cam = new Ipcamera();
		cam.id = camera.id;
		cam.alias = "Porch";
		cam.user = "admin";
		cam.pwd = pwd;
		return cam;
	}

	/**
	 * setup() runs create through resume, so the screen's start-up work has begun on return. A
	 * null sid starts without an account.
	 */
	MainActivity startMain(String sid) {
		Intent i = new Intent();
		i.putExtra("sid", sid);
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}
}
