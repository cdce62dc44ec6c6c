/*
 * Collects id, alias, user and password for a new camera and hands an Ipcamera built from them to
 * MainActivity.addCam. onCreate prefills the fields from the extras a guide step passes. onClick
 * either leaves or runs saveCam, which keeps the screen open with a toast when the id is empty or
 * addCam returns false.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Saves a new camera. From a guide the id, user and password come prefilled from the extras; with
 * "munual_add" the fields start empty.
 */
public class CamAddSaveActivity extends Activity {

	EditText idEdit;
	EditText aliasEdit;
	EditText userEdit;
	EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_save);
		idEdit = (EditText) findViewById(R.id.id);
		aliasEdit = (EditText) findViewById(R.id.alias);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);

		Bundle b = getIntent().getExtras();
		// getBoolean gives false for an absent key, so any caller without "munual_add" must pass
		// extras that include "searched_info", "user" and "pwd".
		if (!b.getBoolean("munual_add")) {
			CamSearchedInfo info = (CamSearchedInfo) b.get("searched_info");
			idEdit.setText(info.id);
			userEdit.setText(b.getString("user"));
			pwdEdit.setText(b.getString("pwd"));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.save_btn:
			saveCam();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty alias takes the id. MainActivity.addCam refuses an id that is already in the list.
	 */
	private void saveCam() {
		String id = idEdit.getText().toString();
		// Only an exactly empty id is refused here; an id made of spaces passes this check.
		if (id.equals("")) {
			CamUtils.showShortToast(this, getString(R.string.input_id_tip));
			return;
		}
		Ipcamera cam = new Ipcamera();
		cam.id = id;
		cam.alias = aliasEdit.getText().toString();
		if (cam.alias.equals(""))
			cam.alias = id;
		cam.user = userEdit.getText().toString();
		cam.pwd = pwdEdit.getText().toString();
		// On success the screen closes; on false it stays with the fields as typed so the user can
		// change the id.
		if (MainActivity.getMainActivityCtx().addCam(cam)) {
			finish();
			CamUtils.activityLaunchAnim(this);
		} else {
			CamUtils.showShortToast(this, getString(R.string.input_same_id_tip));
		}
	}
}
