/*
 * Signs the user in to the camera service, or lets them go on without an account, and then opens
 * MainActivity with the session id. Field listeners turn the login button on or off, and userLogin
 * sends the credentials on a worker thread. The handler acts on the numeric result: it saves the
 * remember-me choices and moves on, shows a verification image, or reports an error. The session
 * id from each response is kept in sid and reused for the verification image URL and the next
 * attempt. onResume offers wireless settings when there is no connection and logs in at once when
 * the intent carries credentials.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.internet.NetUtils;
import com.solbevex.jsonbean.LoginResult;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
	String account;
	String pwd;
	EditText accountEdit;
	EditText pwdEdit;
	EditText codeEdit;
	CheckBox nameRemember;
	CheckBox pwdRemember;
	RelativeLayout verifyTextLayout;
	WebView webView;
	Button loginBtn;
	Button enterBtn;
	Button registerBtn;
	ImageView pwdClear;
	ImageView usernameClear;
	String sid;
	/**
	 * These are result codes compared against LoginResult.result. Any value of zero or more counts
	 * as success, -3 asks for a verification code, and anything else is an error.
	 */
	final int LOGIN_SUCCESS = 0;
	final int LOGIN_ERROR = -1;
	final int NEED_VERIFY = -3;
	/**
	 * These are the bounds for the cache-busting number appended to the verification image URL.
	 */
	final int RANDOM_MAX = 0xffff;
	final int RANDOM_MIN = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.what;
			// Example: a response with result 2 is still >= LOGIN_SUCCESS and logs in, while -1
			// falls through to the error toast.
			if (result >= LOGIN_SUCCESS) {

				SharedPreferences sp = getSharedPreferences("account_info",
						MODE_PRIVATE);
				String user = accountEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				// The stored values are passed through CamUtils.encryptmd5, and an unchecked
				// remember box stores an empty string instead. The checkbox states are saved too,
				// so initWidget can restore them.
				String spwd = CamUtils.encryptmd5(pwd);
				SharedPreferences.Editor editor = sp.edit();
				String suser = "";
				if (nameRemember.isChecked()) {
					suser = CamUtils.encryptmd5(user);
				}
				if (pwdRemember.isChecked()) {
					spwd = CamUtils.encryptmd5(pwd);
				} else {
					spwd = "";
				}
				editor.putString("accout", suser);
				editor.putString("pwd", spwd);
				editor.putBoolean("remeber_username", nameRemember.isChecked());
				editor.putBoolean("remeber_pwd", pwdRemember.isChecked());
				editor.commit();
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				// sid is whatever the last login response returned, and it is handed on to
				// MainActivity.
				i.putExtra("sid", sid);
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				// finish removes the login screen, so Back from MainActivity does not return here.
				finish();
			} else if (result == NEED_VERIFY) {
				// The verification row starts hidden and only appears after the server asks for a
				// code. refreshCode then loads the image with the current sid.
				verifyTextLayout.setVisibility(View.VISIBLE);
				refreshCode();
			} else {

				Toast.makeText(LoginActivity.this, R.string.user_pwd_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

	};

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
	}

	private void initWidget() {

		nameRemember = (CheckBox) findViewById(R.id.name_remember);
		pwdRemember = (CheckBox) findViewById(R.id.passward_remember);
		verifyTextLayout = (RelativeLayout) findViewById(R.id.login_verify_layout);
		verifyTextLayout.setVisibility(View.GONE);
		pwdClear = (ImageView) findViewById(R.id.login_password_clear);
		usernameClear = (ImageView) findViewById(R.id.login_username_clear);
		enterBtn = (Button) findViewById(R.id.enter_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// Only the background is set here; clickability is changed by loginActionEnable and
		// loginActionDisable.
		loginBtn.setBackgroundResource(R.drawable.button_red_dis);
		webView = (WebView) findViewById(R.id.login_verify_webview);
		accountEdit = (EditText) findViewById(R.id.login_username);
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus with text shows the clear icon and enables login only if the
				// password is also filled. Losing focus always hides the icon and disables login.
				if (hasFocus
						&& accountEdit.getText().toString().length() > 0) {
					usernameClear.setVisibility(View.VISIBLE);
					if (pwdEdit.getText().toString().length() > 0) {
						loginActionEnable();
					}else{
						loginActionDisable();
					}

				} else {
					usernameClear.setVisibility(View.INVISIBLE);
					loginActionDisable();

				}
			}
		});
		accountEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Unlike the focus listener, this enables login on any non-empty account text
				// without checking the password field.
				if (s.length() > 0) {
					usernameClear.setVisibility(View.VISIBLE);
					loginActionEnable();
				} else {
					usernameClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});

		pwdEdit = (EditText) findViewById(R.id.login_password);
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& pwdEdit.getText().toString().length() > 0) {
					pwdClear.setVisibility(View.VISIBLE);
					if (accountEdit.getText().toString().length() > 0) {
						loginActionEnable();
					}else{
						loginActionDisable();
					}
				} else {

					pwdClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					pwdClear.setVisibility(View.VISIBLE);
					loginActionEnable();
				} else {
					pwdClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		codeEdit = (EditText) findViewById(R.id.login_verify);
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Login is enabled here only when all three fields are filled and this field has
				// focus.
				if (hasFocus
						&& pwdEdit.getText().toString().length() > 0
						&& accountEdit.getText().toString().length() > 0
						&& codeEdit.getText().toString().length() > 0) {
					loginActionEnable();

				} else {
					loginActionDisable();
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && accountEdit.getText().toString().length() > 0 &&
						pwdEdit.getText().toString().length() > 0) {
					loginActionEnable();
				} else {
					loginActionDisable();
				}
			}
		});
		SharedPreferences sp = getSharedPreferences("account_info",
				MODE_PRIVATE);
		// Saved values are passed through encryptmd5 again before they are shown. A missing key is
		// read as an empty string first.
		account = CamUtils.encryptmd5(sp.getString("accout", ""));
		pwd = CamUtils.encryptmd5(sp.getString("pwd", ""));
		if (account != null) {
			accountEdit.setText(account);
			pwdEdit.setText(pwd);

		}
		// When nothing is saved, the defaults are to remember the name and not the password.
		boolean remName = sp.getBoolean("remeber_username", true);
		boolean remPwd = sp.getBoolean("remeber_pwd", false);
		MyLog.p("remName="+remName);
		MyLog.p("remPwd="+remPwd);
		nameRemember.setChecked(remName);
		pwdRemember.setChecked(remPwd);
		pwdClear.setOnClickListener(this);
		usernameClear.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		// Touching the verification image requests a new one. Returning false lets the WebView
		// handle the touch as well.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					refreshCode();
				}
				return false;
			}

		});

	}
	/**
	 * Background and clickability are always changed together, so the look matches whether taps
	 * are accepted.
	 */
	private void loginActionEnable(){
		loginBtn.setBackgroundResource(R.drawable.login_button_selector);
		loginBtn.setClickable(true);
	}
	private void loginActionDisable(){
		loginBtn.setBackgroundResource(R.drawable.button_red_dis);
		loginBtn.setClickable(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_username_clear:
			accountClear();
			break;
		case R.id.login_password_clear:
			pwdClear();
			break;
		case R.id.login_btn:
			userLogin();
			break;
		case R.id.enter_btn:
			noAccountEnter();
			break;
		}

	}

	/**
	 * This skips authentication. sid is passed as it stands, which is null unless a login response
	 * has set it.
	 */
	private void noAccountEnter() {
		Intent i = new Intent(LoginActivity.this, MainActivity.class);
		i.putExtra("sid", sid);
		startActivity(i);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		finish();
	}

	private void refreshCode() {
		MyLog.p("refreshCode---------");
		// random suffix keeps the verify image from being cached
		int random = (int) Math.round(Math.random()
				* (RANDOM_MAX - RANDOM_MIN));
		// Example: Math.random() of 0.5 gives round(0.5 * 65534) = 32767, so the URL ends in sid
		// plus "&32767". The value always lies between 0 and 65534.
		webView.loadUrl(CgiNetUtils.CGI_VERIFY_HEAD + sid + "&" + random);
	}

	private void accountClear() {
		// Clearing the text also fires the text watcher, which repeats the hide and disable done
		// below.
		accountEdit.setText(null);
		usernameClear.setVisibility(View.INVISIBLE);
		loginActionDisable();
	}

	private void pwdClear() {
		pwdEdit.setText(null);
		pwdClear.setVisibility(View.INVISIBLE);
		loginActionDisable();
	}

	/**
	 * The network call and JSON parsing run off the main thread, and the result returns through
	 * handler. A null or unreadable response sends no message, so the screen stays as it is.
	 */
	private void userLogin() {

		new Thread() {
			public void run() {

				account = accountEdit.getText().toString();
				pwd = pwdEdit.getText().toString();
				String verifyCode = codeEdit.getText().toString();
				String responseJson = null;
				// The verification code and sid are sent only when a code has been typed;
				// otherwise both go as null.
				if (verifyCode.length() != 0) {
					responseJson = CgiNetUtils.login(account, pwd, verifyCode,
							sid);
				} else {
					responseJson = CgiNetUtils.login(account, pwd, null, null);
				}
				if (null != responseJson) {
					try {
						Gson gson = new Gson();
						LoginResult result = gson.fromJson(responseJson,
								LoginResult.class);
						// sid is replaced by the new response's id before the message is sent, so
						// the handler and any later refreshCode see it.
						sid = result.sid;
						handler.sendEmptyMessage(Integer.valueOf(result.result));
					} catch (Exception e) {
						// an answer that is no login result (not JSON, no numeric result) is treated like none
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Builds a dialog whose positive button opens the system wireless settings; cancel just closes
	 * it.
	 */
	public void setNetworkDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.HoloAlertDialog));
		builder.setTitle(R.string.network_set_tip);
		builder.setMessage(getString(R.string.network_unavailable_tip));
		builder.setPositiveButton(getString(R.string.set),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Above API 10 the public ACTION_WIRELESS_SETTINGS action is used. Older
						// releases open the settings app's WirelessSettings screen by explicit
						// component.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {

							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every resume, so the dialog reappears each time the user returns
		// without a connection.
		if (!NetUtils.isConn(getApplicationContext())) {
			setNetworkDialog(this);
		}
		// The extras stay on the intent, so each resume refills the fields from them and starts
		// another login.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String account = b.getString("accout");
			String pwd = b.getString("pwd");
			pwdEdit.setText(pwd);
			accountEdit.setText(account);
			userLogin();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
 
}
