/*
 * Walks the user through one of three text guides, chosen by the "guide" intent extra as a row of
 * stepId. The title comes from the same index of the guidetitle array. Previous and next buttons
 * move curStep through that row. Previous at the first step closes the activity, and next past the
 * last step opens CamAddGuideStep2 with the same extras.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.utils.CamUtils;

public class CamAddGuideStep1 extends Activity {

	int[] curSteps;
	int guideType;
	TextView tvTitle;
	TextView tvGuide;

	int curStep = 0;
	int steps = 0;
	Button wifiSet;

	/**
	 * Rows hold 3, 6 and 2 step strings; a "guide" extra outside 0–2 makes onCreate throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int[][] stepId = {
			{ R.string.ap_guide_step1, R.string.ap_guide_step2,
					R.string.ap_guide_step3 },
			{ R.string.wps_guide_step1, R.string.wps_guide_step2,
					R.string.wps_guide_step3, R.string.wps_guide_step4,
					R.string.wps_guide_step5, R.string.wps_guide_step6 }, 
			{R.string.cam_add_line_guide_1,R.string.cam_add_line_guide_2},
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_1);

		guideType = getIntent().getIntExtra("guide", 0);
		curSteps = stepId[guideType];
		steps = curSteps.length;
		initWidget();
	}

	private void initWidget() {
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);

		tvGuide = (TextView) findViewById(R.id.guide_text);
		tvGuide.setText(getString(curSteps[curStep]));
		
		wifiSet = (Button) findViewById(R.id.btn_wifiset);
		wifiSet.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_home_back:
			CamUtils.startActivity(CamAddGuideStep1.this, CamAddWaysActivity.class, null);
			finish();
			break;
		case R.id.btn_wifiset:
			String action = "";
			// Newer SDK levels open the general settings screen; older ones open the wireless
			// settings screen.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				action =  Settings.ACTION_SETTINGS;
			else
				action = Settings.ACTION_WIRELESS_SETTINGS;
			startActivity(new Intent(action)); 
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_last_step:
			if(curStep == 0)
			{				
				finish();		
				CamUtils.activityLaunchAnim(this);
			}
			else
			{
				curStep--;
				tvGuide.setText(getString(curSteps[curStep]));
			}
			break;
		case R.id.btn_next_step:
			// With 3 steps at curStep 2, next makes 3 == steps, so the step is put back to 2 and
			// CamAddGuideStep2 starts. This activity is not finished, so returning shows the last
			// step again.
			curStep++;
			if(curStep == steps)
			{
				curStep--;
				CamUtils.startActivity(CamAddGuideStep1.this,
						CamAddGuideStep2.class, getIntent().getExtras());
			}
			else
			{
				tvGuide.setText(getString(curSteps[curStep]));
				// The settings button appears only on the last step of guide 0; stepping back does
				// not hide it again.
				if(guideType == 0 && curStep == (steps-1))
				{
					wifiSet.setVisibility(View.VISIBLE);				
				}
			}
			break;
		default:
			break;
		}

	}

}
