/*
 * Shows the installed package's version name as CamUtils.getApkVersionName reads it, empty if the
 * package is not found, and closes on back.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.utils.CamUtils;

/**
 * Shows the app's version name.
 */
public class VersionInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		((TextView) findViewById(R.id.text)).setText(CamUtils.getApkVersionName(this));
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
}
