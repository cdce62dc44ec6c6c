/*
 * Lists every stored camera with counts of its saved pictures and videos. The adapter reads
 * MainActivity.cameraList live. For each row it draws, countFiles lists that camera's folder under
 * savePath and counts the names by extension. onResume sets the adapter again, so the rows and
 * counts are rebuilt on each return.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;

import java.io.File;

/**
 * Files tab: each camera with the numbers of pictures and videos saved in its folder, counted
 * again on every resume.
 */
public class CamFileListActivity extends Activity {

	// AlarmShowActivity and TFCardActivity save into this folder + camera id.
	private final String savePath = "/mnt/sdcard/DCIM/Mini WiFi Cam/";
	/**
	 * Names are matched with endsWith, which is case-sensitive, so "a.JPG" is not counted.
	 */
	private final String[] picExts = { ".jpg" };
	/**
	 * A name cannot end in both entries, so no video is counted twice.
	 */
	private final String[] videoExts = { ".mov", ".mp4" };
	ListView fileListView;
	FileListAdapter fileListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		fileListView = (ListView) findViewById(R.id.filelist);
		fileListAdapter = new FileListAdapter();
		fileListView.setAdapter(fileListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again, not notified: MainActivity attaches the tab's view only after this.
		fileListView.setAdapter(fileListAdapter);
	}

	/**
	 * Counts the entries of savePath + id whose names end in one of exts; for example, a.jpg,
	 * b.jpg and c.mov give 2 for picExts and 1 for videoExts, and a subfolder with a matching name
	 * counts too.
	 */
	private int countFiles(String id, String[] exts) {
		int count = 0;
		// null when the folder does not exist yet
		File[] files = new File(savePath + id).listFiles();
		if (files != null) {
			for (File f : files) {
				for (String ext : exts) {
					if (f.getName().endsWith(ext))
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Reads MainActivity.cameraList on each call, as MainActivity replaces the list when it reads
	 * the saved cameras.
	 */
	private class FileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MainActivity.cameraList.size();
		}

		@Override
		public Object getItem(int position) {
			return MainActivity.cameraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is overwritten in full, and both counts read the file system again
			// every time a row is drawn.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.camera_file_item, null);
			}
			Ipcamera cam = MainActivity.cameraList.get(position);
			((TextView) convertView.findViewById(R.id.camlist_item_alias)).setText(cam.alias);
			((TextView) convertView.findViewById(R.id.camlist_item_id)).setText(cam.id);
			((TextView) convertView.findViewById(R.id.pic_file_num))
					.setText(String.valueOf(countFiles(cam.id, picExts)));
			((TextView) convertView.findViewById(R.id.video_file_num))
					.setText(String.valueOf(countFiles(cam.id, videoExts)));
			return convertView;
		}
	}
}
