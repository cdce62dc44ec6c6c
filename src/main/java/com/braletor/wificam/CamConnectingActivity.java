/*
 * Makes one connection attempt for a stored camera and routes on the status the camera reports.
 * onCreate takes the camera from MainActivity.cameraList by the "position" extra, makes itself the
 * camera's single listener and calls startConnect without reconnecting. cameraMsg reacts only to
 * messages whose what is 0: status 3 opens VideoActivity1 or TFCardActivity, and status 0 shows
 * the error and the retry button. The listener is set again on every resume and cleared on pause.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Connects the camera at "position" once. Online opens the screen for "intent"
 * (CamListActivity.CAM_OPEN_ID or CAM_TF_ID); a failure shows its text and a retry button.
 */
public class CamConnectingActivity extends Activity implements CamMsgListener {

	/**
	 * Holds CamListActivity.CAM_OPEN_ID or CAM_TF_ID; only CAM_TF_ID changes which screen opens.
	 */
	int action;
	int position;
	Ipcamera cam;
	TextView tip;
	Button reconBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connecting);
		action = getIntent().getIntExtra("intent", CamListActivity.CAM_OPEN_ID);
		position = getIntent().getIntExtra("position", 0);
		cam = MainActivity.cameraList.get(position);
		tip = (TextView) findViewById(R.id.connecting_fail_tip);
		reconBtn = (Button) findViewById(R.id.btn_recon);
		// Attached before connecting, so no status message is missed.
		cam.attachListener(this);
		connect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cam.attachListener(this);
	}

	/**
	 * Detached here rather than in onDestroy: the camera list attaches itself again when it
	 * resumes, which comes before this screen is destroyed.
	 */
	@Override
	protected void onPause() {
		cam.detachListener();
		super.onPause();
	}

	private void connect() {
		tip.setText(getString(R.string.connecting_tip));
		reconBtn.setVisibility(View.GONE);
		// With recon false the worker makes one connectCamera call and ends, so the interval is
		// not used here and each retry needs the button.
		cam.startConnect(false, 10);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_recon:
			connect();
			break;
		default:
			break;
		}
	}

	/**
	 * Called on the camera's worker thread; views are only touched on the UI thread.
	 */
	@Override
	public void cameraMsg(Message msg) {
		if (msg.what != 0)
			return;
		// Copied into a final so the Runnable, which runs later on the UI thread, does not read
		// msg.
		final int status = msg.arg1;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 3 is also the camera_status value at which Ipcamera's reconnect loop stops
				// making new attempts.
				if (status == 3) {
					Class<?> cls = VideoActivity1.class;
					if (action == CamListActivity.CAM_TF_ID)
						cls = TFCardActivity.class;
					Bundle b = new Bundle();
					b.putInt("position", position);
					CamUtils.startActivity(CamConnectingActivity.this, cls, b);
					// finish comes after the start, so going back from the opened screen skips
					// this one.
					finish();
				} else if (status == 0) {
					// The errors array is indexed by the negated cam.error; for example, an error
					// of -2 shows entry 2.
					tip.setText(getString(R.string.connecting_fail_tip)
							+ getResources().getStringArray(R.array.errors)[-cam.error]);
					reconBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void alarmMsg(int alarmType) {
	}
}
