/*
 * Lists the recordings stored on a camera's memory card, grouped by day, and lets the user play,
 * download or delete them. onCreate picks the camera and posts GET_TFCARD_FILE to the UI-thread
 * handler, which shows a progress dialog and starts a worker thread running threadrun. That thread
 * fetches records from a start time, sorts them newest first and fills groupHeader and
 * childrenItems, then posts FRESH_LIST_VIEW so freshListView rebuilds the adapter on the UI
 * thread. Paging state (next_time, page_list, STEP_STATUS, Flag_next) is shared between the click
 * handlers and the worker thread. A per-row quick-action menu sets the static curFile and either
 * deletes that file and reloads, or downloads it in DownloadRecordThread, with progress reported
 * through download_handler.
 */
package com.braletor.wificam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class TFCardActivity extends Activity {
	
	private static TFCardActivity m_context;
	ProgressDialog progressView;
	
	/**
	 * Message codes for handler; the worker thread and delete thread post them so list and dialog
	 * changes run on the UI thread.
	 */
	public final static int GET_TFCARD_FILE = 0;
	public final static int FRESH_LIST_VIEW = 1;
	public final static int DEL_TFCARD_FILE = 2;
	public final static int TFCARD_FILE_EMPTY = 3;
	
	/**
	 * Message codes for download_handler only, so their overlap with the values above does not
	 * clash.
	 */
	public final int DOWNLOAD_START = 1;
	public final int DOWNLOAD_FINISH = 2;
	public final int DOWNLOAD_CANCLE = 3;
	public final int DOWNLOAD_UPDATE = 4;

	/**
	 * Used both as STEP_STATUS values and as handler message codes; 5 and 6 stay clear of codes 0
	 * to 3.
	 */
	public final int FLAG_LAST = 5;
	public final int FLAG_NEXT = 6;

	/**
	 * Single-bit alarm flags; getAlarmType reads bits 0 to 6 of a record's flag.
	 */
	public static int STATUS_ALARM_NONE = 0x00000000;
	public static int STATUS_ALARM_MOTIONDETECT = 0x00000001;
	public static int STATUS_ALARM_TRIGGER = 0x00000002;
	public static int STATUS_ALARM_SOUNDDETECT = 0x00000004;
	public static int STATUS_ALARM_TEMPERATURE = 0x00000008;
	public static int STATUS_ALARM_HUMIDITY = 0x00000010;
	public static int STATUS_ALARM_COMM = 0x00000020;
	
	public static int camPos;

	String[] weeks = null;
	
	/**
	 * Parallel lists: index i of childrenItems holds the files for the day label at index i of
	 * groupHeader.
	 */
	private ArrayList<String> groupHeader = new ArrayList<String>();
	private ArrayList<ArrayList<TFFileBean>> childrenItems = new ArrayList<ArrayList<TFFileBean>>();
	private List<TFFileBean> files;
	private boolean DOWNLOAD_STATUS = false;
	private int progressValue = 0;

	String[] alarmType = null;

	Ipcamera cam;
	ExpandableListView fileListView;
	FileExpandableListAdapter fileListAdapter;
	/**
	 * Start time of the last record of a full page, in server order; startFreshList passes it as
	 * the next fetch's start point, and it is 0 before any full page.
	 */
	private long next_time = 0;
	
	private int id_len = 0;

	/**
	 * last_time holds the start time of the first record of a page loaded by the next button.
	 */
	private class PageTurn {
		long last_time;
		long start_time;
	}
	/**
	 * Stack of pages reached with the next button; the previous button pops it.
	 */
	private List<PageTurn> page_list = new ArrayList<PageTurn>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tfcard);
		// Falls back to index 0 when no "position" extra is given; the index must exist in
		// MainActivity.cameraList.
		camPos = getIntent().getIntExtra("position", 0);
		cam = MainActivity.cameraList.get(camPos);
		weeks = getResources().getStringArray(R.array.week_days);
	
		last_btn = (Button)findViewById(R.id.last_page);
		next_btn = (Button)findViewById(R.id.next_page);
		initWidget();
		
		alarmType = getResources().getStringArray(R.array.alarmType);
		// next_time is still 0 here, so the first load asks for records from time 0.
		startFreshList();
	}

	private void initWidget() {
		progressView = new ProgressDialog(this);
		progressView.setMessage(getString(R.string.loading_waiting_tip));
		fileListView = (ExpandableListView) findViewById(R.id.filelist);
		// Returning true consumes group clicks, so groups cannot collapse; freshListView expands
		// all of them.
		fileListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		fileListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The intent carries no extras; the chosen file reaches the player only through
				// the static curFile.
				curFile = (TFFileBean) fileListAdapter.getChild(groupPosition, childPosition);
				Intent i = new Intent(TFCardActivity.this, TFCardVideoView.class);
				startActivity(i);
				return false;
			}
		});
		
		initQuickAction();
	}

	/**
	 * The lists are cleared before posting because threadrun appends to them rather than replacing
	 * them.
	 */
	private void startFreshList() {
		Message msg = new Message();
		msg.what = GET_TFCARD_FILE;
		msg.obj = next_time;
		groupHeader.clear();
		childrenItems.clear();
		handler.sendMessage(msg);
	}

	/**
	 * Chooses the start time for the previous page. If the last step was next and the stack has at
	 * least two entries, the top entry (the page now shown) is popped and the one below it
	 * supplies last_time. Otherwise the top entry's last_time is used, and an empty stack gives 0.
	 */
	private void startFreshList_bk() {
		Message msg = new Message();
		msg.what = GET_TFCARD_FILE;
		if(page_list.size() > 0){
			if(Flag_next == true && page_list.size() >= 2){
				page_list.remove(page_list.size() - 1);
				msg.obj = page_list.get(page_list.size() - 1).last_time;
				Log.e("wificam", "--last--msg.obj------>>>>--222222-" + msg.obj);
	
			}else{
				msg.obj = page_list.get(page_list.size() - 1).last_time;
				Log.e("wificam", "--last--msg.obj------>>>>--11111-" + msg.obj);
			}
 
 
		}else{
			// A boxed Integer here versus a Long elsewhere; the handler parses obj.toString(), so
			// both work.
			msg.obj = 0;
		}
 
		System.out.println("startFreshList_bk: " + msg.obj);
		groupHeader.clear();
		childrenItems.clear();
		handler.sendMessage(msg);
	}
	private void startFreshList_del(){
		Message msg = new Message();
		msg.what = GET_TFCARD_FILE;
		// Needs files to hold at least 200 entries; with 250 entries this reads index 50 of the
		// sorted list.
		msg.obj = files.get(files.size()-200).start_time;
		
		groupHeader.clear();
		childrenItems.clear();
		handler.sendMessage(msg);
	}

	private void freshListView() {
		// the adapter gets its own lists: the next load clears and fills these off the UI thread
		fileListAdapter = new FileExpandableListAdapter(new ArrayList<String>(groupHeader),
				new ArrayList<ArrayList<TFFileBean>>(childrenItems), TFCardActivity.this);
		// Rebuilt on every refresh and resume; each group is then expanded, since group clicks are
		// consumed.
		fileListView.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();
		for(int i=0; i < fileListAdapter.getGroupCount(); i++)   
		{  
			fileListView.expandGroup(i);  
		}  
	}

	@Override
	protected void onResume() {
		// On the first resume the worker may not have finished, so the list can be empty until
		// FRESH_LIST_VIEW arrives.
		freshListView();
		super.onResume();
	}

	/**
	 * Shown for an empty or null result; nothing in this class makes the list visible again
	 * afterwards.
	 */
	private void showGetListFailView() {
		progressView.dismiss();
		fileListView.setVisibility(View.GONE);
		findViewById(R.id.no_file_tip).setVisibility(View.VISIBLE);
	}

	/**
	 * Created on the main thread, so every case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case FRESH_LIST_VIEW:
					progressView.dismiss();
					freshListView();
				break;

				case GET_TFCARD_FILE:
					progressView.show();
					System.out.println("msg.obj = "+msg.obj);
					if(msg.obj != null){
						// obj may be an Integer or a Long, so it is parsed from its text.
						final long l =  Long.valueOf(msg.obj.toString());
						new Thread() {
							public void run() {
								threadrun(l);
							}
						}.start();
					}else{
						new Thread() {
							public void run() {
								threadrun(0);
							}
						}.start();
					}
					
				break;

				case DEL_TFCARD_FILE:
					// curFile was set by the row's menu button before the delete action posted
					// this message.
					delTFFile();
				break;

				case TFCARD_FILE_EMPTY:
					showGetListFailView();
				break;
				
				// Re-enables the paging buttons that onClick disabled, once the worker has
				// finished.
				case FLAG_LAST:
					last_btn.setClickable(true);
					next_btn.setClickable(true);
					break;
				case FLAG_NEXT:
					last_btn.setClickable(true);
					next_btn.setClickable(true);
					break;
			}
		}
	};

	/**
	 * The network call runs off the UI thread; startFreshList then clears the lists and posts the
	 * reload from this same worker thread, using the current next_time.
	 */
	public void delTFFile() {
		new Thread() {
			public void run() {
				CgiNetUtils.delTFFile(cam, curFile.name);
				startFreshList();
			}
		}.start();
	}

	/**
	 * Joins the names of the set bits 0 to 6, using alarmType[bit + 1], and drops the trailing
	 * comma. For example, flag 5 (binary 101) gives alarmType[1] + "," + alarmType[3]. Flag 0
	 * gives alarmType[0]. A flag with bit 6 set needs at least eight names in alarmType.
	 */
	private String getAlarmType(int flag) {
		if(flag > 0){
			StringBuffer s = new StringBuffer();
			for(int i=0; i<7; i++) {
				if((flag >> i & 1) != 0){
					s.append(alarmType[i + 1]);
					s.append(",");
				}
			}
			
			return s.substring(0, s.length() -1);
		}else{
			return alarmType[flag];
		}
	}
	private Button last_btn,next_btn;
	private boolean Flag_next;
	private int STEP_STATUS;
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title_back:
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
			case R.id.last_page:
				// STEP_STATUS is set before loading because threadrun reads it to decide how to
				// change page_list.
				STEP_STATUS = FLAG_LAST;
				 startFreshList_bk();
				 // Cleared only after startFreshList_bk, which reads the previous step's value.
				 Flag_next = false;
				 // Both buttons stay disabled until threadrun posts FLAG_LAST or FLAG_NEXT.
				 last_btn.setClickable(false);
				 next_btn.setClickable(false);
				 
				break;
			case R.id.next_page:
				 STEP_STATUS = FLAG_NEXT;
				 Flag_next = true;
				 startFreshList();
				 next_btn.setClickable(false);
				 last_btn.setClickable(false);
				break;
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, padding each to two digits. For example,
	 * 3725 gives s=5, i=62, d=2, h=1, which is "01:02:05". Hours above 99 simply print in full.
	 */
	public static String convert(int second) {
		int s = second % 60;
		int i = second / 60;
		int d = i % 60;
		int h = i / 60;

		StringBuffer timeSize = new StringBuffer();
		if (h < 10) {
			timeSize.append("0");
		}
		timeSize.append(h);
		timeSize.append(":");
		if (d < 10) {
			timeSize.append("0");
		}
		timeSize.append(d);
		timeSize.append(":");
		if (s < 10) {
			timeSize.append("0");
		}
		timeSize.append(s);

		return timeSize.toString();
	}

	QuickAction window;
	/**
	 * Action ids passed to QuickAction and returned to its click listener.
	 */
	public final int CAM_DELETE_ID = 21;
	public final int CAM_OPEN_ID = 22;
	public final int CAM_DOWNLOAD_ID = 23;
	private void initQuickAction() {
		window = new QuickAction(this);

		ActionItem delete = new ActionItem(this, getResources().getString(R.string.item_delete), CAM_DELETE_ID, R.drawable.setting_delete);
		ActionItem downlad = new ActionItem(this, getResources().getString(R.string.item_download), CAM_DOWNLOAD_ID, R.drawable.download_but_active);

		window.addQuickActionItem(downlad);
		window.addQuickActionItem(delete);
		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {
			@Override
			public void OnClickQuickAction(int actionId) {
				switch(actionId) {
					case CAM_DELETE_ID:
						handler.sendEmptyMessage(DEL_TFCARD_FILE);
					break;
					
					case CAM_DOWNLOAD_ID:
						// Built from the camera's host, port and credentials plus the selected
						// file name as the path parameter.
						download_record_file_path = "http://" + cam.host + ":" + cam.port + "/get_record.cgi?path=" + curFile.name + "&user=" + cam.user + "&pwd=" + cam.pwd;
						Log.e("uccam sdk", "-------------path: " + curFile.name);
		
						// download_handler is assigned later in this method, before any menu click
						// can reach this line.
						download_handler.sendEmptyMessage(DOWNLOAD_START);
					break;
				}
			}
		});

		// Handles download messages on the UI thread and owns the progress dialog the worker
		// updates.
		download_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case DOWNLOAD_START:
						// a finished or cancelled download left these set
						DOWNLOAD_STATUS = false;
						DownloadFile = null;
						new DownloadRecordThread().start();
						// The dialog cannot be dismissed by the back key, so only Cancel or a
						// finished download closes it.
						update_progress = new ProgressDialog(TFCardActivity.this);
						update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						update_progress.setCancelable(false);
						update_progress.setTitle(R.string.downloading);
						update_progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								download_handler.sendEmptyMessage(DOWNLOAD_CANCLE);
							}
						});
						update_progress.show();
					break;

					case DOWNLOAD_FINISH:
						// Setting the flag also ends the worker's loop if it is still running.
						DOWNLOAD_STATUS = true;
						update_progress.cancel();
					break;

					case DOWNLOAD_CANCLE:
						// The worker stops after its current chunk; the partly written file is
						// removed here.
						DOWNLOAD_STATUS = true;
						if(DownloadFile != null) {
							DownloadFile.delete();
						}
						update_progress.cancel();
					break;
					
					case DOWNLOAD_UPDATE:
						// progressValue is written by the download thread just before it posts
						// this message.
						update_progress.setProgress(progressValue);
					break;
				}
			}
		};
	}
	private Handler download_handler;
	private ProgressDialog update_progress;
	private String download_record_file_path;
	private File DownloadFile;

	private class DownloadRecordThread extends Thread {
		public void run() {
			// Each camera's downloads go into a folder named after its id.
			String path = "/mnt/sdcard/DCIM/Mini WiFi Cam/" + cam.id;
			File dirFirstFile = new File(path);
			if(!dirFirstFile.exists()) {
				dirFirstFile.mkdirs();
			}

			try {
				URL url = new URL(download_record_file_path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// Used only for the percentage; for example, 2048 bytes read of 10240 gives 20.
				int length = conn.getContentLength();
				// The file is named from the current time with a .mov extension.
				DownloadFile = new File(path, CamUtils.curTimeToFileName(".mov"));
				FileOutputStream fos = new FileOutputStream(DownloadFile);
				int count = 0;
				byte[] buf = new byte[1024];

				do {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream, which ends the download as
					// finished.
					if(numread <= 0) {
						download_handler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					count += numread;
					progressValue = (int) (((float) count / length) * 100);
					download_handler.sendEmptyMessage(DOWNLOAD_UPDATE);

					if(numread <= 0) {
						download_handler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!DOWNLOAD_STATUS);
				System.out.println("finish");
				fos.close();
				is.close();
				// Reset so a later download starts its loop.
				DOWNLOAD_STATUS = false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Orders files by start time, newest first.
	 */
	private static class FileComparator implements Comparator<TFFileBean> {
		/**
		 * Returns 0 on equal times, so the stable Collections.sort keeps such records in server
		 * order.
		 */
		public int compare(TFFileBean file1, TFFileBean file2) {
			if (file1.start_time < file2.start_time) {
				return 1;
			} else {
				if (file1.start_time > file2.start_time) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Runs on a worker thread and touches views only by posting to handler.
	 */
	private void threadrun(long gettime) {
		files = CgiNetUtils.getTFRecord(cam,gettime);
		System.out.println("time" + gettime);
 
		if (files != null && files.size() > 0) {
			// A result of 200 or more is treated as a full page, so next_time moves to the last
			// record, taken before sorting.
			if (files.size() >= 200) {
				next_time = files.get(files.size() - 1).start_time;

				{
					Log.e("wificam", "counter----->>>>>--->>>page_list.size(): " + page_list.size());

					// Going back drops the top page entry; going forward pushes one whose
					// last_time is the first record's start time.
					if(STEP_STATUS == FLAG_LAST){				
						if(page_list.size() > 0){
							page_list.remove(page_list.size() - 1);
							Log.e("wificam", "last----->>>>>--->>>page_list.size(): " + page_list.size());
						}
					}else if(STEP_STATUS == FLAG_NEXT){
						PageTurn page = new PageTurn();
						page.last_time = files.get(0).start_time;
						page_list.add(page);
						Log.e("wificam", "next----->>>>>--->>>page_list.size(): " + page_list.size());
						Log.e("wificam", "next----->>>>>--->>>files.get(0).start_time: " + files.get(0).start_time);
					}
					
				}
			
			}

			// Newest first puts each day's records next to each other, which the grouping loop
			// below relies on.
			Collections.sort(files, new FileComparator());
			TFFileBean cur;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			ArrayList<TFFileBean> daysFile = null;
			for (int i = 0; i < files.size(); i++) {
				cur = files.get(i);
				MyLog.p(cur);
				Calendar time = Calendar.getInstance();
				// start_time is in seconds, while Calendar expects milliseconds.
				time.setTimeInMillis(cur.start_time * 1000L);

				StringBuffer s = new StringBuffer();
				// Same year: "today", "yesterday", a weekday name within 7 days, else month-day.
				// Other years get year-month-day. DAY_OF_WEEK runs 1 to 7, so weeks needs eight
				// entries. For example, with today as day 100, a record from day 97 shows a
				// weekday name.
				if (time.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
					if (time.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
						s.append(getString(R.string.today));
					} else if (calendar.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) == 1) {
						s.append(getString(R.string.yesterday));
					} else if (calendar.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) < 7) {
						s.append(weeks[time.get(Calendar.DAY_OF_WEEK)]);
					} else {
						s.append(time.get(Calendar.MONTH) + 1).append("-").append(time.get(Calendar.DAY_OF_MONTH));
					}
				} else {
					s.append(time.get(Calendar.YEAR)).append("-").append(time.get(Calendar.MONTH) + 1).append("-").append(time.get(Calendar.DAY_OF_MONTH));
				}

				MyLog.p(s.toString());
				String day = s.toString();
				// A new label starts a new day list; later records for that label are added to the
				// current daysFile.
				if (!groupHeader.contains(day)) {
					daysFile = new ArrayList<TFFileBean>();
					groupHeader.add(day);
				}

				daysFile.add(cur);
				// Adds each day list once, keeping childrenItems aligned with groupHeader.
				if (!childrenItems.contains(daysFile)) {
					childrenItems.add(daysFile);
				}
			}

			handler.sendEmptyMessage(FRESH_LIST_VIEW);
		} else {
			handler.sendEmptyMessage(TFCARD_FILE_EMPTY);
		}
		// The buttons are re-enabled whether the fetch succeeded or not; the initial load
		// (STEP_STATUS 0) posts nothing.
		if (STEP_STATUS == FLAG_LAST) {
			handler.sendEmptyMessage(FLAG_LAST);
		} else if (STEP_STATUS == FLAG_NEXT) {
			handler.sendEmptyMessage(FLAG_NEXT);
		}
	}
																												

	/**
	 * Set by the row menu button or a row click; read by the delete and download actions.
	 */
	public static TFFileBean curFile;
	private class FileExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<String> groupData; // 组列表
		ArrayList<ArrayList<TFFileBean>> childData; // 子列表

		private LayoutInflater inflater;

		private FileExpandableListAdapter(ArrayList<String> group, ArrayList<ArrayList<TFFileBean>> child, Context context) {
			this.groupData = group;
			this.childData = child;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are all 0, and hasStableIds reports false to match.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.row, null);
			}
			((CheckedTextView)convertView).setText(groupData.get(groupPosition));
			((CheckedTextView)convertView).setChecked(false);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final TFFileBean cur = childData.get(groupPosition).get(childPosition);
			ViewHolder holder;

			if(convertView == null) {
				convertView = inflater.inflate(R.layout.camera_medie_file_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.file_img);
				holder.name = (TextView) convertView.findViewById(R.id.file_name);
				holder.size = (TextView) convertView.findViewById(R.id.file_size);
				holder.alarm = (TextView) convertView.findViewById(R.id.alarm_type);
				holder.alarm.setVisibility(View.VISIBLE);
				holder.time = (TextView) convertView.findViewById(R.id.file_time);
				holder.time.setVisibility(View.VISIBLE);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.camlist_item_more);
				// Set at inflation and again below, so a recycled row always shows its current
				// file's image.
				if(cur.conver == null){
					holder.img.setImageResource(R.drawable.files_video);
				}else{
					holder.img.setImageBitmap(cur.conver);
				}

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(holder != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				// Times are shown in the device's time zone.
				Date curDate = new Date(cur.start_time * 1000L);
				String startTime = formatter.format(curDate);
				holder.name.setText(startTime);
				
				String size;
				// Uses integer division: 500,000 bytes shows "488KB", and 1,572,864 bytes shows
				// "1M".
				if(cur.size < 1024 * 1024) {
					size = (cur.size/1024) + "KB";
				} else {
					size = (cur.size/(1024 * 1024)) + "M";
				}
				holder.size.setText(size);
				
				// Duration in seconds between end and start, formatted by convert.
				holder.time.setText(convert((int)(cur.end_time - cur.start_time)));
				holder.alarm.setText(getAlarmType(cur.flag));
				
				if(cur.conver == null){
					holder.img.setImageResource(R.drawable.files_video);
				}else{
					holder.img.setImageBitmap(cur.conver);
				}
				
				// A new listener is set on each bind so it captures this row's file, not the file
				// of the view's earlier use.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						curFile = cur;
						window.show(v);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Caches the row's child views in the view tag so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView size;
			public TextView alarm;
			public TextView time;
			public FrameLayout eventLayout;
		}
	}
}
