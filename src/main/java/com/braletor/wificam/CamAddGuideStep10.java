/*
 * Waits for the camera passed as "searched_info" to show up in MainActivity.camSearchList. It
 * polls through a Handler message whose delay grows by 2000 ms each round. A match starts
 * CamAddSaveActivity with this intent's extras, updated with the fresh search entry. After the
 * last poll without a match, the progress layout is hidden and a failure tip is shown.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

import java.util.Iterator;

@SuppressLint("NewApi")
public class CamAddGuideStep10 extends Activity {
	
	CamSearchedInfo camInfo;
	int guideType;
	TextView tvTitle;
	public final int SEARCH_OK 		= 0x000;
	public int waiting_time 				= 2000;
	RelativeLayout dialogLayout;
	TextView tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_10);
		//get cameraInfo from intent
		camInfo = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
		MyLog.p(camInfo);
		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		tip = (TextView) findViewById(R.id.check_fail_tip);
		tip.setVisibility(View.GONE);
		// The first check runs after 2000 ms; onDestroy cancels any pending check.
		handler.sendEmptyMessageDelayed(SEARCH_OK, waiting_time);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(SEARCH_OK);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_home_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Created in a field initializer on the main thread, so messages are handled on that thread's
	 * looper.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SEARCH_OK:
				for (Iterator<CamSearchedInfo> i = MainActivity.camSearchList.iterator(); i.hasNext();) {
					CamSearchedInfo info = i.next();
					if (info.id.equals(camInfo.id)) {
						MyLog.p(info);
						Bundle b = getIntent().getExtras();
						// The key is used as spelled, "munual_add", and false is stored there for
						// this path.
						b.putBoolean("munual_add", false);
						// The fresh entry from the search list replaces the one this screen was
						// started with.
						b.putSerializable("searched_info", info);
						CamUtils.startActivity(CamAddGuideStep10.this, CamAddSaveActivity.class, b);						
						finish();
						return;
					}
				}

				// Delays go 2000, 4000, 6000, 8000, 10000 and 12000 ms. So the checks run at about
				// 2, 6, 12, 20, 30 and 42 seconds, and the failure tip appears after the sixth
				// miss.
				if(waiting_time <=10000){
					handler.sendEmptyMessageDelayed(SEARCH_OK, waiting_time+=2000);
					return;
				}
				
				dialogLayout.setVisibility(View.GONE);
				tip.setText(getString(R.string.cam_searching_fail));
				tip.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};
}
