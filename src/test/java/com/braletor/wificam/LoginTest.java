/*
 * Drives LoginActivity against the loopback account server, which accepts alice with password
 * secret. Login runs off the UI thread, so waitStarted polls with waitFor until an activity start
 * is recorded. The tests cover remembered fields, the wrong-password and verify-code path, a reply
 * that has no login result, login from intent extras, entering without an account, and the
 * no-network dialog shown on resume.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solbevex.internet.CgiNetUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * The intent may be null. setup() runs create through resume, so the onResume checks have
	 * already run on return.
	 */
	static LoginActivity login(Intent i) {
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	static EditText edit(LoginActivity a, int id) {
		return (EditText) a.findViewById(id);
	}

	static void type(LoginActivity a, String user, String pwd) {
		edit(a, R.id.login_username).setText(user);
		edit(a, R.id.login_password).setText(pwd);
	}

	static Intent waitStarted(LoginActivity a) throws Exception {
		final Intent[] started = new Intent[1];
		// The array lets the lambda store the intent. getNextStartedActivity consumes the entry,
		// so the value must be kept on the first non-null read.
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void loginOpensMainWithSidAndRefillsRememberedFields() throws Exception {
		LoginActivity a = login(null);
		type(a, "alice", "secret");
		((CheckBox) a.findViewById(R.id.passward_remember)).setChecked(true);
		a.findViewById(R.id.login_btn).performClick();
		Intent main = waitStarted(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The sid comes from the server's login reply and must not be empty.
		assertFalse(main.getStringExtra("sid").isEmpty());
		assertTrue(a.isFinishing());
		SharedPreferences sp = a.getSharedPreferences("account_info", Context.MODE_PRIVATE);
		assertFalse(sp.getAll().toString().contains("alice"));
		assertFalse(sp.getAll().toString().contains("secret"));
		LoginActivity again = login(null);
		assertEquals("alice", edit(again, R.id.login_username).getText().toString());
		assertEquals("secret", edit(again, R.id.login_password).getText().toString());
	}

	@Test
	public void wrongPasswordThenVerifyCode() throws Exception {
		LoginActivity a = login(null);
		type(a, "alice", "wrong");
		a.findViewById(R.id.login_btn).performClick();
		// A wrong password only shows user_pwd_error; the verify layout stays hidden.
		waitFor(() -> a.getString(R.string.user_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.login_verify_layout).getVisibility());
		edit(a, R.id.login_password).setText("secret");
		a.findViewById(R.id.login_btn).performClick();
		// After the failed try, the right password brings up the verify layout instead of logging
		// in. webView loads a URL that starts with CGI_VERIFY_HEAD followed by the screen's sid,
		// and the code the server last issued then completes the login.
		waitFor(() -> a.findViewById(R.id.login_verify_layout).getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(a.webView).getLastLoadedUrl().startsWith(CgiNetUtils.CGI_VERIFY_HEAD + a.sid + "&"));
		edit(a, R.id.login_verify).setText(cloud.lastCode);
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), waitStarted(a).getComponent().getClassName());
	}

	@Test
	public void answerWithoutResultLeavesTheScreenAsItIs() throws Exception {
		// the account address answers, but with no login result in it
		CgiNetUtils.CGI_HEAD = CgiNetUtils.CGI_VERSION_UPDATE_HEAD;
		// An exception in the login thread would not fail the test by itself, so a default handler
		// collects it and the list must stay empty. The earlier handler is restored in finally.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		LoginActivity a = login(null);
		try {
			type(a, "alice", "secret");
			a.findViewById(R.id.login_btn).performClick();
			// Joining the screen's threads makes sure the request has ended before the checks.
			joinThreadsOf(LoginActivity.class);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), crashes);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is started and the screen is not finishing, so it stays as it was.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void extrasLogInAtOnceAndPasswordIsNotRememberedByDefault() throws Exception {
		// The key "accout" is used as the screen reads it. With both extras the screen logs in
		// without a click.
		Intent i = new Intent().putExtra("accout", "alice").putExtra("pwd", "secret");
		LoginActivity a = login(i);
		Intent main = waitStarted(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNotNull(main.getStringExtra("sid"));
		LoginActivity again = login(null);
		assertEquals("alice", edit(again, R.id.login_username).getText().toString());
		// Without the remember box the account is kept but the password field comes back empty.
		assertEquals("", edit(again, R.id.login_password).getText().toString());
	}

	@Test
	public void enterWithoutAccount() {
		LoginActivity a = login(null);
		// enter_btn starts MainActivity without a sid and finishes the login screen.
		a.findViewById(R.id.enter_btn).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNull(main.getStringExtra("sid"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNetworkDialogOnResume() {
		// Robolectric reports a connected network by default, so no dialog shows at first.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Pause and resume run onResume again, which now finds no network and shows the dialog.
		// Its positive button opens the wireless settings.
		c.pause().resume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(c.get().getString(R.string.network_unavailable_tip), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
	}
}
