/*
 * Lets the user choose whether push messages are received at all and, only when they are, whether
 * they are also received in the background. Each toggle updates a static flag on MainActivity and
 * redraws the dependent checkbox. It then has MainActivity re-initialize its push tags and stores
 * the value in the set_info preferences.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solbevex.utils.CamUtils;

public class JpushSettingActivity extends Activity {

	CheckBox cBRecMsg;
	CheckBox cBRecMsgBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_setting);
		cBRecMsg = (CheckBox) findViewById(R.id.cb_jpush_set);
		cBRecMsgBackground = (CheckBox) findViewById(R.id.cb_jpush_background_set);
		cBRecMsg.setChecked(MainActivity.recPushMsg);
		// This runs before the listeners are attached, so the initial sync persists nothing.
		reinitRecMsgSetting();
		CheckBoxCheckListener checkListener = new CheckBoxCheckListener();
		cBRecMsg.setOnCheckedChangeListener(checkListener);
		cBRecMsgBackground.setOnCheckedChangeListener(checkListener);
	}

	/**
	 * Turning reception off hides the background option and clears its flag in memory. If that box
	 * was checked, setChecked then fires the listener, which also saves background_rec_msg as
	 * false.
	 */
	private void reinitRecMsgSetting() {
		if (MainActivity.recPushMsg) {
			cBRecMsgBackground.setVisibility(View.VISIBLE);
		} else {
			cBRecMsgBackground.setVisibility(View.GONE);
			MainActivity.backgroundRecPushMsg =false;
		}
		cBRecMsgBackground.setChecked(MainActivity.backgroundRecPushMsg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;

		default:
			break;
		}
	}

	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {

			SharedPreferences sp = getSharedPreferences("set_info",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String key = "";
			switch (v.getId()) {
			case R.id.cb_jpush_set:
				key = "rec_msg";
				MainActivity.recPushMsg = isChecked;
				break;

			case R.id.cb_jpush_background_set:
				MainActivity.backgroundRecPushMsg = isChecked;
				key = "background_rec_msg";
				break;
			}
			reinitRecMsgSetting();
			MainActivity.getMainActivityCtx().initJPushTags();
			editor.putBoolean(key, isChecked);
			editor.commit();

		}

	}
}
