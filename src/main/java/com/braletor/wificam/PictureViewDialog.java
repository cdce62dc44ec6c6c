/*
 * Shows a title-less dialog screen for an incoming push notification. It parses the JSON extra
 * into a JpushJson, finds the camera in MainActivity.cameraList whose cleaned id matches its
 * cameraid, and displays that camera's alias. The matched camera's raw id and the alert text are
 * kept in JpushBundle. onClick passes them to AlarmShowActivity when the user confirms; declining
 * just closes the screen.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

public class PictureViewDialog extends Activity {
	private Bitmap bitmap;
	private Intent JpushIntent;
	private Bundle JpushBundle;
	private View view;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.icon_view_dialog);
		setFinishOnTouchOutside(true);
		view = this.findViewById(R.id.zoom_image_view_layout);
		TextView IDText=(TextView) view.findViewById(R.id.jpush_camera_id_show);
		Intent mintent=this.getIntent();
		if(mintent!=null){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String message = bundle.getString("cn.jpush.android.ALERT");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			JpushJson JJson;
			Gson j=new Gson();
			JJson=j.fromJson(extras, JpushJson.class);
			// A missing or unparsable extra, or one without cameraid, closes the screen at once. A
			// cameraid with no matching camera leaves the dialog open with JpushBundle still null.
			if(JJson!=null&&JJson.cameraid!=null){
			if (MainActivity.cameraList.size() > 0) {
				// find the camera the push message refers to
				for (Ipcamera cam : MainActivity.cameraList) {
					// Each list id goes through CamUtils.replaceExceptonChar before the
					// comparison, and the first camera that matches wins.
					if (JJson.cameraid.equals(CamUtils.replaceExceptonChar(cam.id))) {
						JpushBundle =new Bundle();  	
						JpushBundle.putString("CAMERAID", cam.id);
						JpushBundle.putString("ALARMMESSAGE", message);
						IDText.setText("alias: "+cam.alias );
						break;
					}
				}
			}
			}else {
				this.finish();
			}
		}else {
			this.finish();
		}}
		
	}

	public void onClick(View v) {
		System.out.println(" onclick -->"+v.getId());
		switch (v.getId()) {
		case R.id.jpush_tips_yes:
			JpushIntent=new Intent(PictureViewDialog.this,AlarmShowActivity.class);
			// JpushBundle is null when no camera matched, so the alarm screen then starts without
			// extras.
			if (JpushBundle!=null) {
			JpushIntent.putExtras(JpushBundle);
			}
			this.startActivity(JpushIntent);
			this.finish();
			break;
		case R.id.jpush_tips_no:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
    	}
	}

}
