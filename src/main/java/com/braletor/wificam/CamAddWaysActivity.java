/*
 * Entry screen for adding a camera, where each button starts the next screen with a Bundle that
 * says how. The three guide buttons open CamAddGuideStep1 with "guide" 0, 1 or 2. The manual
 * button opens CamAddSaveActivity with the flag that turns off its prefill.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solbevex.utils.CamUtils;

/**
 * Ways to add a camera: the AP, WPS and cable guides ("guide" 0, 1, 2) or typing the id by hand.
 */
public class CamAddWaysActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addways);
	}

	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_guide_ap:
			b.putInt("guide", 0);
			CamUtils.startActivity(this, CamAddGuideStep1.class, b);
			break;
		case R.id.btn_guide_wps:
			b.putInt("guide", 1);
			CamUtils.startActivity(this, CamAddGuideStep1.class, b);
			break;
		case R.id.btn_guide_lan:
			b.putInt("guide", 2);
			CamUtils.startActivity(this, CamAddGuideStep1.class, b);
			break;
		case R.id.btn_quick_manual:
			// Without this flag CamAddSaveActivity would try to read "searched_info" from the
			// extras.
			b.putBoolean("munual_add", true);
			CamUtils.startActivity(this, CamAddSaveActivity.class, b);
			break;
		default:
			break;
		}
	}
}
