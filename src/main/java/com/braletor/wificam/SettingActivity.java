/*
 * Settings screen whose checkbox turns receipt of push messages on or off. It mirrors
 * MainActivity.recPushMsg and saves the choice to the set_info preferences. Its click handler
 * opens the push, connection or version sub-screens.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solbevex.utils.CamUtils;

public class SettingActivity extends Activity {
	CheckBox cBRecMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		cBRecMsg = (CheckBox) findViewById(R.id.cb_jpush_set);
		cBRecMsg.setChecked(MainActivity.recPushMsg);
		CheckBoxCheckListener checkListener = new CheckBoxCheckListener();
		cBRecMsg.setOnCheckedChangeListener(checkListener);
	}

	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			SharedPreferences sp = SettingActivity.this
					.getSharedPreferences("set_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String key = "";
			switch (v.getId()) {
			case R.id.cb_jpush_set:
				key = "rec_msg";
				// The static flag is set before initJPushTags runs below, so tag setup already
				// sees the new choice.
				MainActivity.recPushMsg = isChecked;
				break;
			default:
				break;
			}
			MainActivity.getMainActivityCtx().initJPushTags();
			// The value is committed synchronously under rec_msg, only after tag setup has been
			// triggered.
			editor.putBoolean(key, isChecked);
			editor.commit();
		}
	}

	public void onClick(View v) {
		Class<?> des = null;
		switch (v.getId()) {
		case R.id.push_set_layout:
			des = JpushSettingActivity.class;
			// Each entry starts its target activity through CamUtils.startActivity with no extras.
			CamUtils.startActivity(this, des, null);
			break;
		case R.id.connect_set_layout:
			des = ConnectSettingActivity.class;
			CamUtils.startActivity(this, des, null);
			break;
		case R.id.version_info_layout:
			des = VersionInfoActivity.class;
			CamUtils.startActivity(this, des, null);
			break;
		default:
			break;
		}
	}
}
