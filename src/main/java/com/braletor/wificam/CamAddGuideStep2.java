/*
 * Shows the cameras the LAN search collected and checks the typed user and password against the
 * one the user taps. onResume copies MainActivity.camSearchList into list, and the adapter draws
 * from that copy. A tap reads both fields on the UI thread and calls CgiNetUtils.checkUser on a
 * new thread. The thread posts CHECK_OK or CHECK_FAIL to handler with a Bundle of guide,
 * searched_info, user and pwd, and handler opens the next step with that same Bundle. The guide
 * index from the intent picks the title and is passed on to the next step.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.utils.CamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cameras found on the LAN. A picked camera that accepts the user and password goes on to
 * Step10, any other to Step11.
 */
public class CamAddGuideStep2 extends Activity {

	/**
	 * These are the message codes handler switches on; being final fields with literal values,
	 * they are constants a case label accepts.
	 */
	public final int CHECK_OK = 0;
	public final int CHECK_FAIL = 1;
	/**
	 * Index into the guidetitle array, also passed on in the Bundle; it is 0 when the intent
	 * carries no "guide".
	 */
	int guideType;
	TextView tvTitle;
	TextView noCamTip;
	EditText userEdit;
	EditText pwdEdit;
	ListView camListView;
	SearchedListAdapter adapter;
	/**
	 * The adapter and the click listener both read this snapshot by position, so a tapped row
	 * always maps to the camera drawn there.
	 */
	List<CamSearchedInfo> list = new ArrayList<CamSearchedInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_searchedlist);
		guideType = getIntent().getIntExtra("guide", 0);
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
		noCamTip = (TextView) findViewById(R.id.no_searched_content_tip);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		camListView = (ListView) findViewById(R.id.searched_list);
		adapter = new SearchedListAdapter();
		camListView.setAdapter(adapter);
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkUser(list.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A copy, as the search adds to camSearchList on other threads.
		list.clear();
		list.addAll(MainActivity.camSearchList);
		adapter.notifyDataSetChanged();
		// The tip shows only when the copy is empty, for example when no camera answered the
		// search.
		noCamTip.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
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
	 * The check is a network call, so it runs on a worker thread and returns through handler.
	 */
	private void checkUser(final CamSearchedInfo info) {
		// The field text is read here on the UI thread; the worker only sees these final copies.
		final String user = userEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		new Thread() {
			public void run() {
				boolean ok = CgiNetUtils.checkUser(info.currect_ip, info.port, user, pwd);
				Bundle b = new Bundle();
				b.putInt("guide", guideType);
				b.putSerializable("searched_info", info);
				b.putString("user", user);
				b.putString("pwd", pwd);
				// handler is a field set up while the activity object is built on the main thread,
				// so this message is handled there, where starting an activity is allowed.
				Message msg = handler.obtainMessage(ok ? CHECK_OK : CHECK_FAIL);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_OK:
				// Both outcomes pass on the same Bundle, so Step10 and Step11 receive the same
				// four keys.
				CamUtils.startActivity(CamAddGuideStep2.this, CamAddGuideStep10.class, msg.getData());
				break;
			case CHECK_FAIL:
				CamUtils.startActivity(CamAddGuideStep2.this, CamAddGuideStep11.class, msg.getData());
				break;
			default:
				break;
			}
		}
	};

	private class SearchedListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused; both texts are rewritten on every call
				// so a recycled row never keeps the previous camera.
				convertView = getLayoutInflater().inflate(R.layout.searched_list_info, null);
			}
			CamSearchedInfo info = list.get(position);
			((TextView) convertView.findViewById(R.id.cam_searched_id)).setText(info.id);
			((TextView) convertView.findViewById(R.id.search_ip)).setText(info.currect_ip);
			return convertView;
		}
	}
}
