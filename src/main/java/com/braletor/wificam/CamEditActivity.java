/*
 * Edits a stored camera in place. The fields start from the Ipcamera at "position" in
 * MainActivity.cameraList. Save writes alias, user and password straight into that same object,
 * calls MainActivity.editCam and closes; back closes without changing the camera.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Edits alias, user and password of the camera at "position" in MainActivity.cameraList, on the
 * save screen's layout with the id shown but not editable.
 */
public class CamEditActivity extends Activity {

	Ipcamera cam;
	EditText idEdit;
	EditText aliasEdit;
	EditText userEdit;
	EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_save);
		// The position defaults to 0, so a missing extra edits the first camera.
		cam = MainActivity.cameraList.get(getIntent().getIntExtra("position", 0));
		((TextView) findViewById(R.id.title)).setText(getString(R.string.cam_edit_title));
		idEdit = (EditText) findViewById(R.id.id);
		aliasEdit = (EditText) findViewById(R.id.alias);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		idEdit.setText(cam.id);
		// The id is locked because it is the value addCam checks for duplicates.
		idEdit.setEnabled(false);
		aliasEdit.setText(cam.alias);
		userEdit.setText(cam.user);
		pwdEdit.setText(cam.pwd);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.save_btn:
			// Unlike saving a new camera, an empty alias is kept as typed here.
			cam.alias = aliasEdit.getText().toString();
			cam.user = userEdit.getText().toString();
			cam.pwd = pwdEdit.getText().toString();
			// editCam saves the list and connects the camera again with the new values.
			MainActivity.getMainActivityCtx().editCam(cam);
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		default:
			break;
		}
	}
}
