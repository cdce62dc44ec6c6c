/*
 * Lets the user turn automatic reconnection on or off separately for Wi-Fi and for mobile data.
 * Both checkboxes start from MainActivity's static flags and share one listener. The listener
 * updates the matching flag and has MainActivity rebuild its reconnect state from the current
 * network type. It starts or stops connections only when the toggled type is the one in use, then
 * saves the choice in the set_info preferences.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solbevex.internet.NetUtils;
import com.solbevex.utils.CamUtils;

public class ConnectSettingActivity extends Activity {

	CheckBox cBwifi;
	CheckBox cBmobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_setting);
		cBwifi = (CheckBox) findViewById(R.id.cb_wifi_recon);
		cBmobile = (CheckBox) findViewById(R.id.cb_mobile_recon);
		// The boxes are set before the listener is attached, so restoring the saved state writes
		// nothing back and starts no reconnect.
		cBwifi.setChecked(MainActivity.wifiReconable);
		cBmobile.setChecked(MainActivity.mobileReconable);
		CheckBoxCheckListener checkListener = new CheckBoxCheckListener();
		cBwifi.setOnCheckedChangeListener(checkListener);
		cBmobile.setOnCheckedChangeListener(checkListener);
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
			
			SharedPreferences sp = getSharedPreferences("set_info",MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String key = "";
			MainActivity ctx = MainActivity.getMainActivityCtx();
			boolean isConnectAction = false;
			switch (v.getId()) {
			case R.id.cb_wifi_recon:
				key = "wifi_reconnable";
				MainActivity.wifiReconable = isChecked;
				// Example: unchecking Wi-Fi while netStatus is NETWORK_WFIF makes isConnectAction
				// true, so connections are stopped. On mobile data the same toggle only changes
				// the flag and the preference.
				isConnectAction = ctx.netStatus == MainActivity.NETWORK_WFIF;
				break;

			case R.id.cb_mobile_recon:
				key = "mobile_reconnable";
				MainActivity.mobileReconable = isChecked;
				isConnectAction = ctx.netStatus == MainActivity.NETWORK_MOBILE;
				break;
			}
			// Runs after the flag changes and before connections start, so the reconnect state is
			// rebuilt from the actual network type.
			ctx.initReconnableByNetstatus(NetUtils.getNetworkType(ConnectSettingActivity.this));
			if (isConnectAction) {
				if (isChecked) {
					ctx.reconnConnections();
				} else {
					ctx.stopConnections();
				}
			}
			
			editor.putBoolean(key, isChecked);
			editor.commit();
			
		}
		
	}
}
