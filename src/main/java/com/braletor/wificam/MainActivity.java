/*
 * Hosts a four-tab screen whose child activities are started through the local activity manager
 * and embedded in one container, and owns the app-wide static camera state that those children
 * share. At start it initialises the camera library, loads saved cameras from an XML file, begins
 * LAN search, registers push tags, and connects each camera on a background thread a second later.
 * Search results arrive through searchedCamChange and either update a saved camera's LAN address
 * or keep the entry in camSearchList. A connectivity receiver stops or restarts connections when
 * the network type changes. A version check can lead to a dialog, an APK download driven by
 * messages to updateHandler, and a launch of the package installer.
 */
package com.braletor.wificam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.internet.NetUtils;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamConfigFile;
import com.solbevex.utils.CamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

@SuppressLint("NewApi")
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Registered in listenNetworkChange and unregistered both in onDestroy and in releaseAndExit.
	 */
	private NetWorkChangeListener mNetworkStateReceiver;
	/**
	 * Acquired once in onCreate; deinitWifiMuticastLock releases it only while held, so calling it
	 * from both onDestroy and releaseAndExit does not release twice.
	 */
	private WifiManager.MulticastLock lock;
	/**
	 * Private internal file that initCamlistByReadFile reads and saveConfig rewrites in full each
	 * time.
	 */
	private final String configFileName = "camconfig.txt";
	
	/**
	 * Tab positions index tabs, imgs and imgSrc, so they must match the order filled in
	 * initWidget.
	 */
	private final static int CAMLIST_LOCATION = 0;
	private final static int ALARM_LOCATION = 1;
	private final static int PIC_LOCATION = 2;
	private final static int SETTING_LOCATION = 3;
	private LinearLayout container = null;
	private LinearLayout layoutCamList,layoutAlarm,layoutFile,layoutSet;
	private LinearLayout[] tabs;
	private ImageView[] imgs;
	private int[][] imgSrc;
	/**
	 * Both flags come from preferences; initReconnableByNetstatus copies the one that fits the
	 * current network into recontable.
	 */
	public static boolean wifiReconable = false;
	public static boolean mobileReconable = false;
	public boolean recontable = false;
	/**
	 * recPushMsg picks between the camera tags and an empty set in initJPushTags;
	 * backgroundRecPushMsg false makes releaseAndExit clear the tags and stop push.
	 */
	public static boolean recPushMsg = true;
	public static boolean backgroundRecPushMsg = true;
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WFIF = 1;
	/**
	 * Holds one of the three NETWORK_ constants and changes only when the receiver sees a
	 * different type.
	 */
	public int netStatus = NETWORK_NONE;
	private int tabLocation = 0;
	/**
	 * Set in initParams and read by TagAliasResultCallback when it retries tag registration.
	 */
	public static MainActivity ctx;
	/**
	 * Written by the background thread in onCreate and read in onResume, so the update dialog
	 * shows on a resume after the check has finished.
	 */
	private boolean hasNewVersion = false;
	private GetApkNewVersionResult newVersion = null;
	private boolean showingUpdateDialog = false;
	private final static int RECON_INTERVAL = 10; // 网络重连间隔
	public static  String mSid = null;

	/**
	 * LAN-found cameras that are not saved; addCam moves a matching entry out, and delCam puts a
	 * camera's wifi_info back.
	 */
	public static List<CamSearchedInfo> camSearchList = Collections
			.synchronizedList(new ArrayList<CamSearchedInfo>());
	/**
	 * The synchronized wrapper locks single calls only, so loops that can race other threads
	 * iterate a copy, as the startup thread and produceConfig do.
	 */
	public static List<Ipcamera> cameraList = Collections
			.synchronizedList(new ArrayList<Ipcamera>());
	/**
	 * One tag per saved camera id after CamUtils.replaceExceptonChar, sent as the whole set on
	 * each registration.
	 */
	public static Set<String> jpushTags = new HashSet<String>();
	
	/**
	 * Only SDK_PERMISSION_FIRST_LAUNCH is requested in this class.
	 */
	private static final int SDK_PERMISSION_FIRST_LAUNCH = 1001;
	private static final int SDK_PERMISSION_PICTURE = 1002;
	private static final int SDK_PERMISSION_RECORD = 1003;
	private static final int SDK_PERMISSION_ALBUM = 1004;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The library is set up before search starts and before any connection is made, so this
		// call must stay first.
		LibObject major = new LibObject();
		LibObject minor = new LibObject();
		CamLib.initIpcamLib(major, minor, "", "", 18118, 30000);
		// Order matters: initParams sets ctx, netStatus and recontable that startConnet reads,
		// initWidget finds the container that launchActivity fills, and initCamlistByReadFile
		// fills jpushTags before initJPushTags sends them.
		initParams();
		initWifiMuticastLock();
		listenNetworkChange();
		initWidget();
		initCamlistByReadFile();
		CamLib.startSearchCam();
		initJPushEvn();
		initJPushTags();
		launchActivity(CamListActivity.class);
		// Waits one second, connects every saved camera through startConnet over a copy of the
		// list, then runs the version check as a network call off the UI thread.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				for (Ipcamera cam : new ArrayList<Ipcamera>(cameraList)) {
					MyLog.p(cam);
					startConnet(cam);
				}
				hasNewVersion = checkNewVersion();
			}
		}.start();
		
		
		// Runtime permission requests exist only from API 23; earlier versions grant at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.e("testsdk","Build.VERSION.SDK_INT---->>"+Build.VERSION.SDK_INT);
			getPermissions();
        }
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void getPermissions() {
		ArrayList<String> permissions = new ArrayList<>();
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
			
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
			
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.RECORD_AUDIO);
		}

		if(permissions.size() > 0){
			requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_FIRST_LAUNCH);
		}

	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case SDK_PERMISSION_FIRST_LAUNCH:
			case SDK_PERMISSION_RECORD:
				break;
			case SDK_PERMISSION_PICTURE:
			case SDK_PERMISSION_ALBUM:
				int result = grantResults[0];
				break;
			default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	public static MainActivity getMainActivityCtx(){
		return ctx;
	}
	
	/**
	 * The sid extra is read only when the launch intent carries extras; every preference defaults
	 * to true when it was never saved.
	 */
	private void initParams() {
		ctx = this;
		Bundle b = getIntent().getExtras();
		if(b != null){
			mSid = b.getString("sid");
		}
		SharedPreferences sp = getSharedPreferences("set_info", MODE_PRIVATE);
		wifiReconable = sp.getBoolean("wifi_reconnable", true);
		mobileReconable = sp.getBoolean("mobile_reconnable", true);

		recPushMsg = sp.getBoolean("rec_msg", true);
		backgroundRecPushMsg = sp.getBoolean("background_rec_msg", true);
		netStatus = NetUtils.getNetworkType(this);
		initReconnableByNetstatus(netStatus);
	}

	private void initWifiMuticastLock() {
		WifiManager manager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		lock = manager.createMulticastLock("test wifi");
		lock.acquire();
	}

	private void deinitWifiMuticastLock() {
		if (lock.isHeld())
			lock.release();
	}

	private void listenNetworkChange() {
		IntentFilter filter = new IntentFilter();
		mNetworkStateReceiver = new NetWorkChangeListener();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
	}

	/**
	 * A missing file throws FileNotFoundException, which is an IOException, so the list stays
	 * empty and no tags are added.
	 */
	private void initCamlistByReadFile() {
		// init list from saved config file(camconfig.txt);
		try {
			InputStream os = openFileInput(configFileName);
			// Replaces the list object itself instead of filling the existing one.
			cameraList = readConfig(os);
			os.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		for (Ipcamera cam : cameraList) 
		{
			jpushTags.add(CamUtils.replaceExceptonChar(cam.id));
		}
	}
	
	/**
	 * For example, NETWORK_MOBILE with mobileReconable false gives recontable false, and
	 * NETWORK_NONE always gives false.
	 */
	protected void initReconnableByNetstatus(int netStatus){
		boolean recon = false;
		switch (netStatus) {
		case NETWORK_MOBILE:
			recon = mobileReconable;
			break;
		case NETWORK_WFIF:
			recon = wifiReconable;
			break;
		default:
			break;
		}
		recontable = recon;
	}
	
	/**
	 * Runs on the startup thread; a null result gives false, and error equal to 1 is taken as a
	 * newer version being available.
	 */
	private boolean checkNewVersion(){
		String s = CamUtils.getApkVersionName(this);
        newVersion = CgiNetUtils.getNewVersion(s);
        return (newVersion != null && newVersion.error == 1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// showingUpdateDialog stops the dialog reopening on each resume; only the cancel button
		// resets it.
		if(hasNewVersion && !showingUpdateDialog){
			showingUpdateDialog = true;
			versionUpdateDialog();
		}
	}
	
	/**
	 * Loads the version result's html address with JavaScript on; the dialog is not cancelable, so
	 * the user must pick a button.
	 */
	private void versionUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(newVersion.data.html);
		builder.setView(wv);
		builder.setCancelable(false);
		builder.create();
		DialogButtonListener listener = new DialogButtonListener();
		builder.setPositiveButton(getString(R.string.update_text), listener);
		builder.setNegativeButton(getString(R.string.update_cancel_text), listener);
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
		deinitWifiMuticastLock();
	}
	
	/**
	 * Four parallel arrays by tab position; imgSrc[i][0] is the normal icon and imgSrc[i][1] the
	 * selected one.
	 */
	private void initWidget() {
		tabs = new LinearLayout[4];
		imgs = new ImageView[4];
		imgSrc = new int[4][2];
		container = (LinearLayout) findViewById(R.id.container);
		layoutCamList = (LinearLayout) findViewById(R.id.main_layout_camlist);
		layoutAlarm = (LinearLayout) findViewById(R.id.main_layout_alarm);
		layoutFile = (LinearLayout) findViewById(R.id.main_layout_file);
		layoutSet = (LinearLayout) findViewById(R.id.main_layout_setting);
		
		imgs[0] = (ImageView) findViewById(R.id.camlist_img);
		imgs[1] = (ImageView) findViewById(R.id.alarm_img);
		imgs[2] = (ImageView) findViewById(R.id.file_img);
		imgs[3] = (ImageView) findViewById(R.id.setting_img);
		
		tabs[0] = layoutCamList;
		tabs[1] = layoutAlarm;
		tabs[2] = layoutFile;
		tabs[3] = layoutSet;
		
		//load img src
		imgSrc[0][0] = R.drawable.tab_camlist;
		imgSrc[0][1] = R.drawable.tab_camlist_selector;
		imgSrc[1][0] = R.drawable.tab_alarm;
		imgSrc[1][1] = R.drawable.tab_alarm_selector;
		imgSrc[2][0] = R.drawable.tab_file;
		imgSrc[2][1] = R.drawable.tab_file_selector;
		imgSrc[3][0] = R.drawable.tab_person;
		imgSrc[3][1] = R.drawable.tab_person_selector;
		

		layoutCamList.setOnClickListener(this);
		layoutAlarm.setOnClickListener(this);
		layoutFile.setOnClickListener(this);
		layoutSet.setOnClickListener(this);
	}

	/**
	 * Clears the current child view, then starts the child activity under its class name as id, so
	 * SINGLE_TOP reuses an existing instance, and embeds its decor view.
	 */
	private void launchActivity(Class<?> className) {
		container.removeAllViews();
		Intent intent = new Intent(this, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Window window = getLocalActivityManager().startActivity(
				className.getName(), intent);
		View view = window.getDecorView();

		container.addView(view);
	}

	/**
	 * For example, from tab 0 to settings: tab 0 becomes transparent with its normal icon,
	 * tabLocation becomes 3, and tab 3 turns black with its selected icon.
	 */
	private void changeSelector(int tabSelector) {
		tabs[tabLocation].setBackgroundColor(0x00000000);
		imgs[tabLocation].setImageResource(imgSrc[tabLocation][0]);
		tabLocation = tabSelector;

		imgs[tabLocation].setImageResource(imgSrc[tabLocation][1]);
		tabs[tabLocation].setBackgroundColor(0xff000000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout_camlist:
			if (tabLocation != CAMLIST_LOCATION) {
				changeSelector(CAMLIST_LOCATION);
				launchActivity(CamListActivity.class);
			}
			break;
		case R.id.main_layout_file:
			if (tabLocation != PIC_LOCATION) {
				changeSelector(PIC_LOCATION);
				launchActivity(CamFileListActivity.class);
			}
			break;
		case R.id.main_layout_setting:
			if (tabLocation != SETTING_LOCATION) {
				changeSelector(SETTING_LOCATION);
				launchActivity(SettingActivity.class);
			}
			break;		
		}
	}

	/**
	 * Back is consumed and asks for confirmation before releaseAndExit; every other key returns
	 * false so it is left unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder isExit = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));// 定义一个警告对话框
			isExit.setCancelable(false);
			isExit.setMessage(getString(R.string.exit_tip));

			// 添加"Yes"按钮
			isExit.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					releaseAndExit();
					}
			});

			// 添加取消
			isExit.setNegativeButton(getString(R.string.cancel), null);
			// 显示消息
			isExit.show();
			handle = true;
		}
		return handle;
	}
	
	private class LibObject {
		public int value;
	}

	/**
	 * Stops push only when background messages are off, stops search and every connection, saves
	 * the config while cameraList is still full, then clears both lists, deinitialises the
	 * library, releases the lock and ends the process; saving after the clear would write an empty
	 * file.
	 */
	private void releaseAndExit() {
		if (!backgroundRecPushMsg)
		{
			jpushTags.clear();
			JPushInterface.stopPush(getApplicationContext());
		}
		unregisterReceiver(mNetworkStateReceiver);
		CamLib.stopSearchCam();

		for (Ipcamera i : cameraList) {
			i.stopConnect();
		}

		saveConfig();
		camSearchList.clear();
		cameraList.clear();
		CamLib.deinitIpcamLib();
		deinitWifiMuticastLock();

		System.exit(0);
		ActivityManager activityMgr = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE );
		activityMgr.killBackgroundProcesses(this.getPackageName());
		System.exit(0);
		
	}
	
	/**
	 * One shared callback, also reused by TagAliasResultCallback for its retry.
	 */
	final static TagAliasCallback mTagsCallback = new TagAliasResultCallback();
	
	 /**
	  * Each call replaces the whole tag set, so it is called again after every add and delete.
	  */
	 protected void initJPushTags() {
		 
		 Log.e("soso","initJPushTags ----->" + jpushTags.size()+recPushMsg+backgroundRecPushMsg);
		 if(recPushMsg)
		 {
			 JPushInterface.setAliasAndTags(getApplicationContext(), null, jpushTags, mTagsCallback);
		 }
		 else
		 {
			 JPushInterface.setAliasAndTags(getApplicationContext(), null, emptyTags, mTagsCallback);
		 }
		 
	 }
	 
	 /**
	  * Sent instead of the camera tags to clear them when recPushMsg is off.
	  */
	 private Set<String> emptyTags = new HashSet<String>();

	 private void initJPushEvn()
	 {
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
        // Resumes push in case an earlier exit called stopPush.
        JPushInterface.resumePush(getApplicationContext());
	       		
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(MainActivity.this,
				R.layout.customer_notitfication_layout,
				R.id.icon, R.id.title, R.id.text);
		builder.statusBarDrawable = R.drawable.bottom_snapshot;
		builder.layoutIconDrawable = R.drawable.bottom_snapshot;
		JPushInterface.setPushNotificationBuilder(2, builder); 
		
	}
	
	/**
	 * Command 0 adds, 1 deletes and 2 modifies a searched entry; any other value is ignored.
	 */
	public void searchedCamChange(int cmd, CamSearchedInfo info) {
		switch (cmd) {
		case 0:
			searchedAddHanlder(info);
			break;
		case 1:
			searchedDelHandler(info);
			break;
		case 2:
			searchedModifyHandler(info);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves before reconnecting so the edited fields are on disk; the result is always true.
	 */
	public boolean editCam(Ipcamera cam) {
		cam.stopConnect();
		saveConfig();
		startConnet(cam);
		return true;
	}

	/**
	 * Returns false for a duplicate id; otherwise adds the camera, updates tags, takes the LAN
	 * address from a matching searched entry, restarts search, and after two seconds saves and
	 * connects on a background thread, returning true before that work is done.
	 */
	public boolean addCam(final Ipcamera cam) {

		for (Ipcamera i : cameraList) {
			if (cam.id.equals(i.id)) {
				return false;
			}
		}

		cameraList.add(cam);
		
		jpushTags.add(CamUtils.replaceExceptonChar(cam.id));
		initJPushTags();
		
		Iterator<CamSearchedInfo> it = camSearchList.iterator();

		while (it.hasNext()) {
				CamSearchedInfo i = it.next();
				if (i.id.equals(cam.id)) {
					cam.host = i.currect_ip;
					cam.port = i.port;
					cam.ssl = i.https_flag;
					cam.lan_status = 1;
					cam.wifi_info = i;
					// The loop breaks right after the removal, so the iterator is not advanced
					// over the changed list.
					camSearchList.remove(i);
					break;
				}
			}
		Log.e("", "save camera: "+cam);
		CamLib.stopSearchCam();
		CamLib.startSearchCam();
		new Thread(){		
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				saveConfig();
				System.out.println(cam);
				startConnet(cam);	
			}
		}.start();
		return true;
	}

	public int cameraeIndex(Ipcamera cam) {
		return cameraList.indexOf(cam);
	}

	/**
	 * Putting wifi_info back returns the camera to the searched list; the tag is removed and the
	 * config saved, and the result is always true.
	 */
	public boolean delCam(Ipcamera cam) {
		if (cam.wifi_info != null) {
			camSearchList.add(cam.wifi_info);
		}
		cameraList.remove(cam);
		
		jpushTags.remove(CamUtils.replaceExceptonChar(cam.id));
		initJPushTags();
		
		cam.stopConnect();
		saveConfig();

		return true;
	}

	/**
	 * For a saved camera with a non-empty IP, updates its LAN address in the library and sends the
	 * phone's clock and time zone, then returns; a saved camera with an empty IP falls through and
	 * is handled like an unsaved one.
	 */
	public void searchedAddHanlder(CamSearchedInfo info) {

		for (Ipcamera cam : cameraList) {
			if (info.id.equals(cam.id)) {
				if (!info.currect_ip.equals("")) {
					cam.host = info.currect_ip;
					cam.port = info.port;
					Log.e("maverick", "searched:"+cam.host +" " + cam.port);
					cam.ssl = info.https_flag;
					cam.wifi_info = info;
					cam.lan_status = 1;
					cam.setCamLan(cam.lan_status, cam.host, cam.port);
					if(cam.lan_status == 1){
						// Example: at UTC+8 getOffset gives 28800000 ms, divided by 1000 is 28800,
						// so tz=-28800; clock is seconds since the epoch.
						String para = "clock="+System.currentTimeMillis()/1000+"&tz="+
								(0-TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000)+"";
						Log.e("swift test","camera network lan :::"+para);
						byte[] con = para.getBytes();
					    cam.setParams(con, con.length);
					}
					return;
				}
				break;
			}
		}

		// only keep one entry per camera id in the searched list
		for (CamSearchedInfo searched : camSearchList) {
			if (searched.id.equals(info.id)) {
				return;
			}
		}
		camSearchList.add(info);
	}

	/**
	 * Marks the saved camera as off the LAN while keeping its host and port, then drops the first
	 * searched entry with that id; the break after remove keeps the loop from continuing over the
	 * changed list.
	 */
	public void searchedDelHandler(CamSearchedInfo info) {

		for (Ipcamera cam : cameraList) {
			if (info.id.equals(cam.id)) {
				cam.lan_status = 0;
				cam.wifi_info = null;
				cam.setCamLan(cam.lan_status, cam.host, cam.port);
				break;
			}
		}

		for (CamSearchedInfo cam : camSearchList) {
			if (info.id.equals(cam.id)) {
				camSearchList.remove(cam);
				break;
			}
		}
	}

	/**
	 * Like searchedAddHanlder without the clock and time-zone parameters; an id with no searched
	 * entry is not added, and an existing entry is replaced in place so its position stays.
	 */
	public void searchedModifyHandler(CamSearchedInfo info) {

		for (Ipcamera cam : cameraList) {
			if (info.id.equals(cam.id)) {
				if (!info.currect_ip.equals("")) {
					cam.host = info.currect_ip;
					cam.port = info.port;
					cam.ssl = info.https_flag;
					cam.wifi_info = info;
					cam.lan_status = 1;
					cam.setCamLan(cam.lan_status, cam.host, cam.port);
					return;
				}
				break;
			}
		}

		for (CamSearchedInfo cam : camSearchList) {
			if (info.id.equals(cam.id)) {
				camSearchList.set(camSearchList.indexOf(cam), info);
				break;
			}
		}
	}

	/**
	 * Overwrites the whole file; I/O errors are only printed, while the RuntimeException from
	 * produceConfig is not caught here.
	 */
	public void saveConfig() {
		try {
			FileOutputStream os = openFileOutput(configFileName, MODE_PRIVATE);
			OutputStreamWriter outWriter = new OutputStreamWriter(os, "UTF-8");
			String content = produceConfig();
			outWriter.write(content);
			outWriter.flush();
			outWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a cameras root with a number attribute and one camera element per camera, each value
	 * passed through CamUtils.encrypt; readConfig parses this back through CamConfigFile.
	 */
	private String produceConfig() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "cameras");
			serializer.attribute("", "number",
					String.valueOf(cameraList.size()));
			for (Ipcamera camera : new ArrayList<Ipcamera>(cameraList)) {
				serializer.startTag("", "camera");
				serializer.attribute("", "model", CamUtils.encrypt(String.valueOf(camera.model)));
				serializer.attribute("", "mode", CamUtils.encrypt(String.valueOf(camera.mode)));
				serializer.attribute("", "id", CamUtils.encrypt(camera.id));
				serializer.attribute("", "alias", CamUtils.encrypt(camera.alias));
				serializer.attribute("", "ssl", CamUtils.encrypt(String.valueOf(camera.ssl)));
				serializer.attribute("", "user", CamUtils.encrypt(camera.user));
				serializer.attribute("", "pwd", CamUtils.encrypt(camera.pwd));
				serializer.attribute("", "ddns_host", CamUtils.encrypt(camera.ddns_host));
				serializer.attribute("", "ddns_port", CamUtils.encrypt(String.valueOf(camera.ddns_port)));
				serializer.attribute("", "buffer_time", CamUtils.encrypt(String.valueOf(camera.buffer_time)));
				serializer.attribute("", "video_speed_quality", CamUtils.encrypt(String.valueOf(camera.video_speed)));
				serializer.attribute("", "stream", CamUtils.encrypt(String.valueOf(camera.stream)));
				serializer.attribute("", "internet_mode", CamUtils.encrypt(String.valueOf(camera.internet_mode)));
				serializer.endTag("", "camera");
			}
			serializer.endTag("", "cameras");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the stream itself; any exception yields an empty synchronized list.
	 */
	public static List<Ipcamera> readConfig(InputStream inStream) {
		List<Ipcamera> list = null;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			CamConfigFile handler = new CamConfigFile();
			saxParser.parse(inStream, handler);
			inStream.close();
			list = handler.getCamList();
		} catch (Exception e) {
			e.printStackTrace();
			list = Collections.synchronizedList(new ArrayList<Ipcamera>());
		}
		return list;
	}
	
	/**
	 * Connects only when some network is present and recontable is true; otherwise the camera
	 * waits for the network receiver to reconnect it.
	 */
	private void startConnet(Ipcamera cam){
		if(netStatus != NETWORK_NONE){
			if(recontable){
				cam.startConnect(recontable, RECON_INTERVAL);
			}
		}
	}
	
	/**
	 * Starts every camera without checking netStatus; the receiver calls it only when recontable
	 * is true.
	 */
	protected void reconnConnections(){
		for(Ipcamera cam:cameraList){
			cam.startConnect(recontable, RECON_INTERVAL);
		}
	}
	
	/**
	 * Each camera with a listener gets a message with what and arg1 both 0 after its connection
	 * stops.
	 */
	protected void stopConnections(){
		for(Ipcamera cam:cameraList){
			cam.stopConnect();
			if(cam.listener != null){
				Message m = new Message();
				m.what = 0;
				m.arg1 = 0;
				cam.listener.cameraMsg(m);
			}
		}
	}
	
	/**
	 * Acts only when the network type changes. Example: mobile to Wi-Fi stops all connections,
	 * stores the new type, recomputes recontable from wifiReconable, reconnects if allowed and
	 * shows a toast; any change to no network only stops connections.
	 */
	class NetWorkChangeListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			int status = NetUtils.getNetworkType(MainActivity.this);
		
			if(netStatus != status){
				if(netStatus == NETWORK_MOBILE && status == NETWORK_WFIF){
					stopConnections();
				}
				netStatus = status;
				initReconnableByNetstatus(netStatus);
				String tag = "";
				if (status == NETWORK_MOBILE) {
					tag = "mobile  network";
					if(recontable)
					reconnConnections();
				} else if (NETWORK_WFIF == status) {
					tag = "wifi network";
					if(recontable)
					reconnConnections();
				} else {
					tag = "no network";
					stopConnections();
				}
				CamUtils.showShortToast(context, tag);
			}
		}
	}
	
	/**
	 * The positive button opens the progress dialog before the UPDATE message starts the download;
	 * the negative button clears both flags so the dialog stays closed.
	 */
	class DialogButtonListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				downingProgressDialog();
				updateHandler.sendEmptyMessage(UPDATE);
				
			} else {
				hasNewVersion = false;
				showingUpdateDialog = false;
			}
			dialog.dismiss();
		}
	} 
	
	/**
	 * Written by the download thread and read on the UI thread when DOWNLOADING arrives.
	 */
	private int progressValue = 0;
	/**
	 * Message codes for updateHandler.
	 */
	final int DOWNLOADING = 1, DOWNLOAD_FINISH = 2, UPDATE_CANCEL = 3,UPDATE = 4,
			DOWNLOAD_ERROR = 5;
	private final String apkName = "UCCAM.apk";
	private ProgressDialog progress;
	/**
	 * Once true, the download loop stops after the chunk it is writing.
	 */
	private boolean cancelUpdate = false;
	private String apkPath;
	/**
	 * Created at construction on the main thread, so handleMessage runs on the UI thread and the
	 * download thread can update the dialog through it.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOADING:
				progress.setProgress(progressValue);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				progress.cancel();
				break;
			case UPDATE_CANCEL:
				cancelUpdate = true;
				hasNewVersion = false;
				break;
			case UPDATE:
				DownloadApkThread downThread = new DownloadApkThread();
				downThread.start();
				break;
			case DOWNLOAD_ERROR:
				cancelUpdate = true;
				hasNewVersion = false;
				break;
			}
		};
	};
	
	/**
	 * Reads the body in 1024-byte chunks and sends DOWNLOADING after each read; a read of zero or
	 * less marks the end and sends DOWNLOAD_FINISH.
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// kept in the app's own files, where no other app can replace it before the install
					apkPath = getFilesDir().getPath();
					URL url = new URL(newVersion.data.bin);
					MyLog.p(url);
					HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(apkPath);
					if (!file.exists())
						file.mkdir();
					File apkFile = new File(apkPath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					apkFile.setReadable(true, false); // for the package installer
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Example: a length of 2048000 after 1024000 bytes gives 0.5 times 100, so
						// progress is 50.
						progressValue = (int) (((float) count / length) * 100);

						updateHandler.sendEmptyMessage(DOWNLOADING);
						if (numread <= 0) {
							updateHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}

			} catch (MalformedURLException e) {
				updateHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back; its cancel button sends UPDATE_CANCEL, which sets
	 * the flag the download loop checks.
	 */
	private void downingProgressDialog(){
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        progress.setTitle(getString(R.string.updating_text));
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				updateHandler.sendEmptyMessage(UPDATE_CANCEL);
			}
        });
        progress.show();
	}
	
	/**
	 * Returns quietly when no file was downloaded; otherwise opens the installer on a file URI for
	 * that path.
	 */
	private void installApk() {
		File apkfile = new File(apkPath, apkName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
		
		CamUtils.activityLaunchAnim(this);
	}
}
