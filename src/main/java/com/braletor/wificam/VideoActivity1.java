/*
 * Shows a stored camera's live video through CamLib. The camera is looked up by the "position"
 * extra, 0 if absent. onResume calls playVideo on the camera's session and onPause calls
 * stopVideo, so video runs only while the screen is in front.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Live view of the camera at "position" through the camera library, stopped while the screen is
 * not in front.
 */
public class VideoActivity1 extends Activity {

	Ipcamera cam;
	TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view1);
		cam = MainActivity.cameraList.get(getIntent().getIntExtra("position", 0));
		((TextView) findViewById(R.id.title)).setText(cam.alias);
		tvStatus = (TextView) findViewById(R.id.video_status);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int re = CamLib.playVideo(cam.session, 0);
		if (re == 0) {
			tvStatus.setText(getString(R.string.playing));
		} else {
			// A nonzero result is shown as the errors entry at its negation; for example, -3 picks
			// entry 3.
			tvStatus.setText(getString(R.string.connecting_fail_tip)
					+ getResources().getStringArray(R.array.errors)[-re]);
		}
	}

	@Override
	protected void onPause() {
		CamLib.stopVideo(cam.session);
		super.onPause();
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
