/*
 * Plays one recording from a camera's card through CamLib, taking the camera and file from
 * TFCardActivity's static camPos and curFile, which must be set before this screen starts.
 * Playback starts on every resume, covering start_time to end_time, and is stopped on pause. The
 * status line tells whether playRecord returned 0.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.utils.CamUtils;

/**
 * Plays TFCardActivity.curFile from the card of the camera TFCardActivity shows, stopped while the
 * screen is not in front.
 */
public class TFCardVideoView extends Activity {

	Ipcamera cam;
	TFFileBean file;
	TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tfcard_video);
		cam = MainActivity.cameraList.get(TFCardActivity.camPos);
		file = TFCardActivity.curFile;
		((TextView) findViewById(R.id.mediacontroller_file_name)).setText(file.name);
		tvStatus = (TextView) findViewById(R.id.video_status);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int re = CamLib.playRecord(cam.session, 0, 0, file.name, (int) file.start_time,
				(int) file.end_time);
		if (re == 0) {
			tvStatus.setText(getString(R.string.playing));
		} else {
			tvStatus.setText(getString(R.string.failed));
		}
	}

	@Override
	protected void onPause() {
		// This pairs with the start in onResume, so each return to the screen begins playback
		// again.
		CamLib.stopPlayRecord(cam.session);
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
