/*
 * Shows the cameras held in the shared MainActivity.cameraList, with an "add camera" header row on
 * top, and sends taps to the right screen. onCreate builds the list and registers a broadcast
 * receiver that only logs pushed messages. onResume refreshes the list and attaches this activity
 * as the message listener of every camera; onPause detaches them again. Camera messages with what
 * 0 or 100 call refreshState, which redraws the rows on the UI thread. Row taps and the per-row
 * quick-action menu both go through connectAction, and the menu listener reads curCam, which the
 * row's "more" click sets first.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.TagAliasCallback;

import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.internet.NetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.util.List;
import java.util.Set;

/**
 * Positions passed to other screens as the "position" extra are indexes into the static
 * MainActivity.cameraList, so every screen started from here must read that same list.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class CamListActivity extends InstrumentedActivity implements TagAliasCallback, CamMsgListener {
	/**
	 * The receiver filters on this action; the message and extras are read under KEY_MESSAGE and
	 * KEY_EXTRAS.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.solbevex.uccam.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	/**
	 * Static, set true in onResume and false in onPause, so other classes can read whether this
	 * list is showing.
	 */
	public static boolean isForeground = false;

	/**
	 * These ids serve as QuickAction item ids and as the "intent" extra handed to target screens,
	 * and connectAction branches on them.
	 */
	public static final int CAM_EDIT_ID = 20;
	public static final int CAM_DELETE_ID = 21;
	public static final int CAM_OPEN_ID = 22;
	public static final int CAM_SET_ID = 23;
	public static final int CAM_GUARD_ID = 24;
	public static final int CAM_TF_ID = 25;
	public static final int CAM_TIME_ID = 26;
	ListView camListView;
	CamListAdapter camListAdapter;
	/**
	 * Rebuilt on each tap of a row's "more" area; curCam holds the camera whose menu is open and
	 * is read when an item is picked.
	 */
	QuickAction window;
	Ipcamera curCam;
	ProgressDialog progressView;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			receivedBroadcast(intent);
		}

	};

	private View addCamView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camlist);
		initWidget();
		// Registered for the whole activity lifetime and unregistered in onDestroy, not around
		// resume and pause.
		registerReceiver();

	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public void unRegisterReceiver() {
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Only logs. A missing message prints as the text "null" through string concatenation; for
	 * message "hi" and no extras the log gets "message : hi\n".
	 */
	private void receivedBroadcast(Intent i) {

		if (MESSAGE_RECEIVED_ACTION.equals(i.getAction())) {
			String messge = i.getStringExtra(KEY_MESSAGE);
			String extras = i.getStringExtra(KEY_EXTRAS);
			StringBuilder showMsg = new StringBuilder();
			showMsg.append(KEY_MESSAGE + " : " + messge + "\n");

			if (extras != null && extras.length() != 0) {
				showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
			}
			MyLog.p("MessageReceive ----------->" + showMsg.toString());

		}
	}

	private void initWidget() {
		progressView = new ProgressDialog(this);
		progressView.setMessage("searching ... ");
		addCamView = this.getLayoutInflater().inflate(R.layout.add_cam_item,
				null);
		camListView = (ListView) findViewById(R.id.camlist);
		// The header takes list position 0, so row position p maps to cameraList index p - 1. It
		// is added before setAdapter, which older Android releases require.
		camListView.addHeaderView(addCamView);
		camListAdapter = new CamListAdapter(this);
		camListView.setAdapter(camListAdapter);

		// The adapter keeps the same list object, not a copy, so changes made to cameraList
		// elsewhere show up after the next notifyDataSetChanged.
		camListAdapter.setList(MainActivity.cameraList);
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the "add camera" header
				if (position == 0) {
					CamUtils.startActivity(CamListActivity.this,
							CamAddWaysActivity.class, null);

				} else {
					// The size check keeps position - 1 from indexing an empty list.
					if (MainActivity.cameraList.size() > 0)
						connectAction(position - 1, CAM_OPEN_ID);
				}
			}

		});
	}

	private void editCam(Ipcamera cam) {
		// indexOf returns -1 when the camera is no longer in the list, and that value is passed on
		// as the position.
		int pos = MainActivity.cameraList.indexOf(cam);
		Intent i = new Intent(CamListActivity.this, CamEditActivity.class);
		i.putExtra("position", pos);
		startActivity(i);
	}

	/**
	 * Builds the failure text from the status and a negative error code, using -error as the array
	 * index. For status 4 with error -3 the text uses errors[3], while error -30 gives -error 30 >
	 * 24 and falls back to errors[12]. For status 7 with error -20, -error is over 14 and it uses
	 * p2perrors[5]. A status with no case, such as 6, leaves the text empty.
	 */
	private void connectFailDialog(final Ipcamera cam) {
		int status = cam.camera_status;
		int error = cam.error;
		String sStatus = "";
		switch (status) {
		case 1:
			sStatus = getString(R.string.connecting_status);
			break;
		case 2:
			sStatus = getString(R.string.verifying_status);
			break;
		case 5:
			sStatus = getString(R.string.p2pconnecting_status);
			break;
		case 0:
			// Status 0 with no error code while the main activity reports no network is
			// explained as missing network rather than through the errors array.
			if (error == 0
					&& MainActivity.getMainActivityCtx().netStatus == MainActivity.NETWORK_NONE) {
				sStatus += getString(R.string.connecting_fail_tip)
						+ getString(R.string.no_network);
			} else
				sStatus += getString(R.string.connecting_fail_tip)
						+ getResources().getStringArray(R.array.errors)[-error];
			break;
		case 7:
			Log.e("uccam", "----------------errors--------------" + error);

			if (-error > 14) {
				sStatus += getString(R.string.p2p_connecting_fail_tip)
						+ getResources().getStringArray(R.array.p2perrors)[5];
			} else {
				sStatus += getString(R.string.p2p_connecting_fail_tip)
						+ getResources().getStringArray(R.array.p2perrors)[-error];
			}
			break;
		case 4:

			if (-error > 24) {
				sStatus += getString(R.string.connecting_fail_tip)
						+ getResources().getStringArray(R.array.errors)[12];
			} else
				sStatus += getString(R.string.connecting_fail_tip)
						+ getResources().getStringArray(R.array.errors)[-error];
			break;
		}

		// Only status 0 with error -14 gets a dialog, whose positive button opens the edit screen
		// so the user and password can be changed. Every other case shows a long toast.
		if (status == 0 && error == -14) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connecting_status_title));
			sStatus += "\n" + getString(R.string.modify_user_pwd_text);
			builder.setMessage(sStatus);
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							editCam(cam);
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			builder.show();

		}

		else
			CamUtils.showLongToast(this, sStatus);
	}

	/**
	 * Two paths. When MainActivity reports recontable, only a camera with status 3 opens its
	 * target directly, and any other status shows the failure explanation. Otherwise a network
	 * check runs first, then the camera goes through CamConnectingActivity (MyWebView for set or
	 * guard), which gets both the intent id and the position so it can continue after connecting.
	 */
	private void connectAction(int pos, int intent) {
		Ipcamera cam = MainActivity.cameraList.get(pos);
		if (MainActivity.getMainActivityCtx().recontable) {
			if (cam.camera_status != 3) {
				connectFailDialog(cam);
			} else {
				Intent i = null;
				if (intent == CAM_SET_ID || intent == CAM_GUARD_ID) {
					i = new Intent(CamListActivity.this, MyWebView.class);
					i.putExtra("intent", intent);
				} else if (intent == CAM_OPEN_ID) {
					i = new Intent(CamListActivity.this, VideoActivity1.class);
				} else if (intent == CAM_TF_ID) {
					i = new Intent(CamListActivity.this, TFCardActivity.class);
				}

				i.putExtra("position", pos);
				startActivity(i);
				// The transition is set on the parent activity, the one embedding this one.
				this.getParent().overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		} else {
			if (NetUtils.getNetworkType(CamListActivity.this) == MainActivity.NETWORK_NONE) {
				CamUtils.showShortToast(CamListActivity.this,
						getString(R.string.no_network));
			} else {
				Class<?> cls = CamConnectingActivity.class;
				if (intent == CAM_SET_ID || intent == CAM_GUARD_ID)
					cls = MyWebView.class;
				Intent i = new Intent(CamListActivity.this, cls);
				i.putExtra("intent", intent);
				i.putExtra("position", pos);
				startActivity(i);
				this.getParent().overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}

		}

	}

	/**
	 * Called from onResume, from cameraMsg and after a delete. The progress dialog only shows when
	 * a session id exists. The fetch runs on a new thread, and the dismiss and adapter notify are
	 * always posted back to the UI thread, with or without a session.
	 */
	protected void refreshState() {
		if (MainActivity.mSid != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressView.show();

				}
			});
		new Thread() {
			List<CameraBean> camTemList = null;

			public void run() {

				if (MainActivity.mSid != null)
					camTemList = CgiNetUtils.getCamList(MainActivity.mSid);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (MainActivity.mSid != null) {
						}
						progressView.dismiss();
						camListAdapter.notifyDataSetChanged();
					}
				});

			}
		}.start();
	}

	/**
	 * Builds a new menu for each tap in the order TF, advanced set, adjust, edit, delete. The TF
	 * item appears only when disk_status is positive or exactly -2. The "adjust" item carries
	 * CAM_TIME_ID, so picking it runs adjustTime.
	 */
	private void initQuickAction(Ipcamera cam) {
		window = new QuickAction(this);
		ActionItem delete = new ActionItem(CamListActivity.this,
				getResources().getString(R.string.item_delete),
				CAM_DELETE_ID, R.drawable.setting_delete);
		ActionItem manage = new ActionItem(CamListActivity.this,
				getResources().getString(R.string.item_edit), CAM_EDIT_ID,
				R.drawable.setting_pencil);
		ActionItem set = new ActionItem(CamListActivity.this,
				getResources().getString(R.string.item_advance_set), CAM_SET_ID,
				R.drawable.setting_manage);

		ActionItem guard = new ActionItem(CamListActivity.this,
				getResources().getString(R.string.item_adjust),
				CAM_TIME_ID, R.drawable.setting_alarming);

		if (cam.disk_status > 0 || cam.disk_status == -2) {
			ActionItem open = new ActionItem(CamListActivity.this, "TF",
					CAM_TF_ID, R.drawable.setting_tf);
			window.addQuickActionItem(open);
		}

		window.addQuickActionItem(set);

		window.addQuickActionItem(guard);

		window.addQuickActionItem(manage);

		window.addQuickActionItem(delete);
		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {
			@Override
			public void OnClickQuickAction(int which) {
				switch (which) {
				case CAM_EDIT_ID:
					editCam(curCam);
					break;
				case CAM_DELETE_ID:
					MainActivity.getMainActivityCtx().delCam(curCam);
					// Refreshing after delCam redraws the rows from the updated shared list.
					refreshState();
					break;
				case CAM_SET_ID: {
					// The position is looked up again from the shared list, because rows may have
					// changed since the menu was built.
					int pos = MainActivity.cameraList.indexOf(curCam);
					connectAction(pos, CAM_SET_ID);
				}
					break;
				case CAM_GUARD_ID: {
					int pos = MainActivity.cameraList.indexOf(curCam);
					connectAction(pos, CAM_GUARD_ID);
				}
					break;
				case CAM_TF_ID: {
					int pos = MainActivity.cameraList.indexOf(curCam);
					connectAction(pos, CAM_TF_ID);

				}
					break;
				case CAM_TIME_ID: {
					adjustTime(curCam);

				}
					break;
				}
			}
		});
	}

	/**
	 * The request runs on the calling thread. Only the exact text "Operation succeed." shows the
	 * time_adjust toast; no reply or any other reply shows no_permission.
	 */
	private void adjustTime(Ipcamera cam) {
		String setSucceed = CgiNetUtils.adjustTime(cam.host, cam.port,
				cam.user, cam.pwd);
		if (setSucceed == null) {
			CamUtils.showShortToast(CamListActivity.this,
					getString(R.string.no_permission));
		} else if (setSucceed.equals("Operation succeed.")) {
			CamUtils.showShortToast(CamListActivity.this,
					getString(R.string.time_adjust));
		} else {
			CamUtils.showShortToast(CamListActivity.this,
					getString(R.string.no_permission));
		}
	}

	void test(Ipcamera cam) {
		System.out.println("setcamera ");
		int re = CamLib.setCamNet(cam.id, cam.user, cam.pwd, (byte) 1,
				(byte) 0, "192.168.0.112", 81, "255.255.255.0", "192.168.0.1",
				"8.8.8.8", "4.4.4.4", 10);
		System.out.println("setcamera  OK re= " + re);
	}

	@Override
	protected void onResume() {
		// The flag is set before super.onResume, and the refresh and listener attach run after it,
		// each time the screen returns.
		isForeground = true;

		super.onResume();
		refreshState();
		attachListeners();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		// Detaching before pausing stops the cameras from calling cameraMsg while the list is not
		// visible.
		detachListeners();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs;
		switch (code) {
		case 0:

			logs = "Set tag and alias success, alias = " + alias + "; tags = "
					+ tags;
			Log.i("gotresult", logs);
			break;

		default:

			logs = "Failed with errorCode = " + code + " " + alias
					+ "; tags = " + tags;
			Log.e("gotresult", logs);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so Activity's default key handling
		// does not run here and the event is reported as not handled.
		return false;
	}

	private void attachListeners() {
		// Each camera in the shared list gets this activity as its listener; detachListeners
		// undoes this for the same list.
		for (Ipcamera cam : MainActivity.cameraList) {
			cam.attachListener(this);
		}
	}

	private void detachListeners() {
		for (Ipcamera cam : MainActivity.cameraList) {
			cam.detachListener();
		}
	}

	@Override
	public void alarmMsg(int alarmType) {
	}

	@Override
	public void cameraMsg(Message content) {
		// Only what values 0 and 100 trigger a refresh, and others are ignored. refreshState posts
		// its UI work with runOnUiThread, so this can be called from any thread.
		switch (content.what) {
		case 0:
		case 100:
			refreshState();
			break;

		}
	}

	/**
	 * Binds each camera to a recycled row, choosing icons from its status, alarm, disk and wifi
	 * fields.
	 */
	private class CamListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Ipcamera> list;

		public void setList(List<Ipcamera> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public CamListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With no list set the count is 0, so getView is never asked for a row.
			int count = 0;
			if (this.list != null) {
				count = this.list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (this.list != null) {
				o = this.list.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Ipcamera cam = this.list.get(position);

			// The first inflate stores a ViewHolder in the view's tag, and recycled views reuse it
			// instead of calling findViewById again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_list_item1,
						null);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView
						.findViewById(R.id.camlist_item_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.camlist_item_name);
				holder.info = (TextView) convertView
						.findViewById(R.id.camlist_item_info);
				holder.camStatus = (ImageView) convertView
						.findViewById(R.id.camlist_camera_status);
				holder.alarmStatus = (ImageView) convertView
						.findViewById(R.id.camlist_alarm_status);
				holder.diskStatus = (ImageView) convertView
						.findViewById(R.id.camlist_disk_status);
				holder.diskInfo = (TextView) convertView
						.findViewById(R.id.camlist_disk_info);
				holder.wifiStatus = (ImageView) convertView
						.findViewById(R.id.camlist_wifi_status);
				holder.eventLayout = (FrameLayout) convertView
						.findViewById(R.id.camlist_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.title.setText(cam.alias);
				holder.info.setText(cam.id);

				// Statuses 1, 2 and 5 show the connecting icon and 3 shows online. Status 0 with
				// error 0 counts as offline and hides the icon. Any other mix, such as status 0
				// with error -14 or status 4, shows failed.
				int statusSrcId = R.drawable.camera_offline;

				if (cam.camera_status == 1
						|| cam.camera_status == 2
						|| cam.camera_status == 5) {
					statusSrcId = R.drawable.camera_connecting;

				} else if (cam.camera_status == 3) {
					statusSrcId = R.drawable.camera_online;
				} else if (cam.camera_status == 0
						&& cam.error == 0) {
					statusSrcId = R.drawable.camera_offline;
				} else {
					statusSrcId = R.drawable.camera_failed;
				}

				if (statusSrcId == R.drawable.camera_offline) {
					holder.camStatus.setVisibility(View.GONE);
				} else {
					if (holder.camStatus.getVisibility() != View.VISIBLE)
						holder.camStatus.setVisibility(View.VISIBLE);
					holder.camStatus.setImageResource(statusSrcId);
				}

				if (cam.alarm_status == 0) {
					holder.alarmStatus.setVisibility(View.GONE);
				} else {
					holder.alarmStatus.setVisibility(View.VISIBLE);
				}
				// A non-negative disk_status hides the disk icon and shows the usage text only
				// when both status and capacity are positive. A negative disk_status shows the
				// icon and hides the text.
				if (cam.disk_status >= 0) {
					holder.diskStatus.setVisibility(View.GONE);
					if (cam.disk_status > 0 && cam.disk_capability > 0) {
						holder.diskInfo.setVisibility(View.VISIBLE);
						holder.diskInfo.setText(getDiskInfo(cam.disk_status,
								cam.disk_capability));
					} else {
						holder.diskInfo.setVisibility(View.GONE);
					}
				} else {
					holder.diskStatus.setVisibility(View.VISIBLE);
					holder.diskInfo.setVisibility(View.GONE);
				}

				// Signal 0 hides the icon. Otherwise the bands are below 30, below 50, below 80
				// and the rest; 45 picks wifi_50, and any negative value falls in the first band,
				// wifi_30.
				if (cam.wifi_signal_level == 0) {
					holder.wifiStatus.setVisibility(View.GONE);
				} else if (cam.wifi_signal_level < 30) {
					holder.wifiStatus.setImageResource(R.drawable.wifi_30);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				} else if (cam.wifi_signal_level < 50) {
					holder.wifiStatus.setImageResource(R.drawable.wifi_50);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				} else if (cam.wifi_signal_level < 80) {
					holder.wifiStatus.setImageResource(R.drawable.wifi_80);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				} else {
					holder.wifiStatus.setImageResource(R.drawable.wifi_100);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				}

				Bitmap b = CamUtils.geticonPicture(cam.id);
				if (b != null) {
					holder.img.setImageBitmap(b);
				} else {
					holder.img.setImageResource(R.drawable.camera_default);
				}

				// The listener is set again on every bind, so a recycled row always opens the menu
				// for the camera it now shows.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						curCam = cam;
						initQuickAction(cam);

						window.show(v);

					}
				});

			}
			return convertView;
		}

		/**
		 * Divides total by 1024 for the "G" figure and treats status as the percent still free.
		 * For status 25 and total 8192, dTotal is 8.0 and used is 0.75 × 8.0 = 6.0, giving
		 * "6.0G/8.0G". String.format uses the default locale, so the decimal mark may be a comma.
		 */
		private String getDiskInfo(int status, int total) {

			double dTotal = total / 1024.0;
			double used = (100 - status) * 0.01 * dTotal;
			String s = String.format("%.1f", used);
			return s + "G" + "/" + String.format("%.1f", dTotal) + "G";
		}

		/**
		 * Holds the looked-up child views of one row so a recycled view skips findViewById.
		 */
		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView info;
			public ImageView camStatus;
			public ImageView alarmStatus;
			public ImageView diskStatus;
			public TextView diskInfo;
			public ImageView wifiStatus;
			public FrameLayout eventLayout;
		}
	}
}
