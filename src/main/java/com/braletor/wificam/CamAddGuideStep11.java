/*
 * Tells the user why the searched camera cannot be reached, based on its dhcp_flag. A flag of 0
 * shows the DHCP text and a button that sends new network settings through CamLib.setCamNet. Any
 * other value shows the subnet text. Next opens CamAddGuideStep10 with the same extras to search
 * again, and previous only closes this screen.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

public class CamAddGuideStep11 extends Activity {
	CamSearchedInfo camInfo;
	String user;
	String pwd;
	int guideType;
	TextView tip;
	TextView tvTitle;
	Button dhcpSetBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_11);
		camInfo = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
		user = (String) getIntent().getExtras().get("user");
		pwd = (String) getIntent().getExtras().get("pwd");
		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);

		MyLog.p(camInfo + user);
		tip = (TextView) findViewById(R.id.check_fail_tip);
		dhcpSetBtn = (Button) findViewById(R.id.btn_set_hdcp);
 		dhcpSetBtn.setVisibility(View.GONE);		 
		// Only 0 counts as DHCP off; any other value gets the subnet message and keeps the button
		// hidden.
		if(camInfo.dhcp_flag ==0){
			tip.setText(getString(R.string.cam_not_open_dhcp));
			dhcpSetBtn.setVisibility(View.VISIBLE);
		}	
		else				
			tip.setText(getString(R.string.cam_not_in_same_subnet));
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_home_back:
			CamUtils.startActivity(CamAddGuideStep11.this, CamAddWaysActivity.class, null);
			finish();
			break;
		case R.id.btn_last_step:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_next_step:
			//toNext
			CamUtils.startActivity(CamAddGuideStep11.this, CamAddGuideStep10.class, getIntent().getExtras());
			finish();
			break;
		case R.id.btn_set_hdcp:
			// Sends the camera id, credentials, flag byte 1 and the searched https flag, address,
			// port, netmask and gateway, and stays on this screen. Control then falls into
			// default, which only breaks.
			CamLib.setCamNet(camInfo.id,user,pwd,(byte)1,camInfo.https_flag,camInfo.currect_ip,camInfo.port,
					camInfo.netmask,camInfo.gateway,"8.8.8.8","4.4.4.4",10);
		default:
			break;
		}
	}
}
