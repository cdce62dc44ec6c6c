/*
 * Shows the alarm pictures of the camera whose id comes in the intent, together with the alarm
 * message. A background thread started in onCreate finds that camera in MainActivity.cameraList.
 * It reads the alarm_mail and alarm_mail_images parameters over CGI, then requests three pictures
 * into bitmapList. Each step reports a status code to alarmMsg, which updates the label, image and
 * progress dialog on the UI thread. The next, previous and save buttons read bitmapList and
 * currentPicnum while the download may still be filling the list.
 */
package com.braletor.wificam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamParaments;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlarmShowActivity extends Activity implements CamMsgListener {

	private TextView idText;
	private TextView MessageText;
	private String cameraid;
	private int picNumber = 0;
	/**
	 * Denominator of the "n/total" label; starts at 3 and is replaced by the camera's
	 * alarm_mail_images value only when alarm_mail is nonzero.
	 */
	private int IsHavePic = 3;
	private TextView TotalPicText;
	private Button ButtonNext;// 下一张
	private Button ButtonLast;// 上一张
	private Button ButtonSave;// 保存图片
	private Bitmap bitmap;
	private ImageView zoomImageView;
	// 加载视图
	ProgressDialog progressView;
	private CamMsgListener listener = null;// 消息传递
	/**
	 * Zero-based index into bitmapList of the picture on screen; the label shows it plus one.
	 */
	private int currentPicnum = 0;// 当前第几张图
	/**
	 * One flag per list index 0–2, so each picture can be saved once; a repeat save of the same
	 * index only shows the save_yet toast.
	 */
	private boolean savePosition1 = false;
	private boolean savePosition2 = false;
	private boolean savePosition3 = false;
	/**
	 * The camera id is appended after the downloads (see getBitmapFromCam), so saves go to a
	 * folder per camera.
	 */
	private String SavePath = "/mnt/sdcard/DCIM/Mini WiFi Cam/";
	// filled by the download thread while the buttons read it
	private List<Bitmap> bitmapList = Collections.synchronizedList(new ArrayList<Bitmap>());

	/**
	 * Status codes passed to alarmMsg and returned by getBitmapFromCam; alarmMsg tells them apart
	 * with ==, so they must stay distinct.
	 */
	private int GET_BITMAP_FAILED = 9;// 获取图片失败
	private int GET_BITMAP_SUCCESS = 10;// 获取图片成功
	private int HOST_ERROR = 11;// 主机出错
	private int GET_ALARM_MAIL_ERROR = 12;// 获取是否有图信息出错
	private int GET_ALARM_MAIL_IMAGES_ERROR = 13; // 获取图片数出错
	private int GET_ALARM_MAIL_IMAGES_SUCCESS = 16; // 获取图片数成功
	private int PIC_NUMBER_ERROR = 14; // 有图张数获取错误
	private int GET_BITMAP_ERROR = 15; // 下载图片出错
	boolean IsSave = false;  //是否保存图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_show);

		listener = this; // 接受消息时间

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		cameraid = data.getString("CAMERAID");// 获取 警报摄像头id
		String AlarmMessage = data.getString("ALARMMESSAGE");// 获取警报信息

		idText = (TextView) findViewById(R.id.alarm_camera_id_show);
		idText.setText("ID: " + cameraid); // 显示id信息

		MessageText = (TextView) findViewById(R.id.alarm_camera_context_show);
		MessageText.setText("Message: " + AlarmMessage); // 显示警报信息

		// 加载窗口
		progressView = new ProgressDialog(this);
		progressView.setMessage("loading...");

		zoomImageView = (ImageView) findViewById(R.id.zoom_image_view);// 显示图片的视图
		zoomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The bitmap field is still null here, so the view stays empty until the first
		// GET_BITMAP_SUCCESS sets a downloaded picture.
		zoomImageView.setImageBitmap(bitmap);// 加载图片
		zoomImageView
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed.
						return false;
					}
				});
		TotalPicText = (TextView) findViewById(R.id.alarm_picture_number);	// 有图张数
		// 下一张
		ButtonNext = (Button) findViewById(R.id.alarm_picture_next);
		ButtonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next moves on while a later picture is in the list, and stops at index 2.
				if(currentPicnum + 1 >= bitmapList.size()){
					CamUtils.showShortToast(AlarmShowActivity.this,getString(R.string.updating_text));	
				}
				else
				{
					// This holds the index at 2 or less even if the list were longer. For example,
					// with three pictures and index 2, the size check already shows the updating
					// toast.
					if (currentPicnum == 2) {

					} else {
						currentPicnum++;
						zoomImageView.setImageBitmap(bitmapList
								.get(currentPicnum));
						TotalPicText.setText(Integer
								.toString(currentPicnum + 1)
								+ "/" + Integer.toString(IsHavePic));
					}
				}
				
			}
		});
		 
		ButtonLast = (Button) findViewById(R.id.alarm_picture_last);// 上一张图
		ButtonLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the first picture the click does nothing.
				if (currentPicnum == 0) {

				} else {
					currentPicnum--;
					zoomImageView
							.setImageBitmap(bitmapList.get(currentPicnum));
					TotalPicText.setText(Integer.toString(currentPicnum + 1)
							+ "/" + Integer.toString(IsHavePic));
				}

			}
		});
		// 保存图片 
		ButtonSave = (Button) findViewById(R.id.alarm_save);
		ButtonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = CamUtils.curTimeToFileName(".jpg");
				try {
					// This guards against an index that has no downloaded bitmap yet. For example,
					// with one picture loaded and index 0, the save works; the index cannot
					// otherwise pass the list size.
					if (IsHavePic != 0 && currentPicnum < bitmapList.size()) {
						if (savePosition1 == false && currentPicnum == 0) {
							saveFile(bitmapList.get(currentPicnum), name,
									SavePath);
							CamUtils.showShortToast(AlarmShowActivity.this,getString(R.string.save_success));	
							savePosition1 = true;
						} else if (savePosition2 == false
								&& currentPicnum == 1) {
							saveFile(bitmapList.get(currentPicnum), name,
									SavePath);
							CamUtils.showShortToast(AlarmShowActivity.this,getString(R.string.save_success));	
							savePosition2 = true;
						} else if (savePosition3 == false
								&& currentPicnum == 2) {
							saveFile(bitmapList.get(currentPicnum), name,
									SavePath);
							CamUtils.showShortToast(AlarmShowActivity.this, getString(R.string.save_success));	
							savePosition3 = true;
						} else {
							CamUtils.showShortToast(AlarmShowActivity.this, getString(R.string.save_yet));
						}
					}
				} catch (IOException e) {
					// A write failure is only printed, so no toast is shown and the position is
					// not marked as saved.
					e.printStackTrace();
				}
			}
		});

		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Network work runs off the UI thread; the argument is not read by
				// getBitmapFromCam.
				getBitmapFromCam(99);
			}
		}.start();

		// The dialog is dismissed by alarmMsg on every error code and on each download success or
		// failure.
		progressView.show(); // 加载等待
	}

	/**
	 * Makes two passes over MainActivity.cameraList for the same id. The first reads the picture
	 * count and the second downloads pictures. Each outcome is sent to alarmMsg and returned. If
	 * no camera has this id, neither pass matches and GET_BITMAP_SUCCESS is returned without
	 * anything being added.
	 */
	private int getBitmapFromCam(int msg) {
		
		// 获取是否有图
		Iterator<Ipcamera> i = MainActivity.cameraList.iterator();
		while (i.hasNext()) {
			Ipcamera camera = i.next();
			if (camera.id.equals(cameraid)) {
				MyLog.p("id:" + cameraid + ",host: " + camera.host + ",port: "
						+ camera.port + ",user: " + camera.user);
				if (camera.host == null) {
					listener.alarmMsg(HOST_ERROR);
					return HOST_ERROR;
				}
				// 读取警报信息alarm_mail，若为0，则无图
				CamParaments re = CgiNetUtils.getCamItemParaments(camera.host,camera.port, camera.user, camera.pwd, "alarm_mail");
				if (re == null) {
					listener.alarmMsg(GET_ALARM_MAIL_ERROR);
					return GET_ALARM_MAIL_ERROR;
				}
			
				// 获取有图张数
				if (re.alarm_mail != 0) {
					re = CgiNetUtils.getCamItemParaments(camera.host, camera.port, camera.user, camera.pwd,   "alarm_mail_images");
					if (re == null) {
						listener.alarmMsg(GET_ALARM_MAIL_IMAGES_ERROR);
						return GET_ALARM_MAIL_IMAGES_ERROR;
					}
					IsHavePic = re.alarm_mail_images;
					listener.alarmMsg(GET_ALARM_MAIL_IMAGES_SUCCESS);
				} else {
					//如果警报照片为0,默认为三张,进入图片显示时获取警报图片自动更新
					IsHavePic = 3;
					re = CgiNetUtils.getCamItemParaments(camera.host, camera.port, camera.user, camera.pwd, "alarm_mail_images");
					if (re == null) {
						// This path sets the error label and dismisses the dialog directly, and
						// alarmMsg does the same again for GET_ALARM_MAIL_IMAGES_ERROR.
						runOnUiThread(new Runnable() {
							public void run() {
								TotalPicText.setText("network error");
								progressView.dismiss();
							}
						});
						listener.alarmMsg(GET_ALARM_MAIL_IMAGES_ERROR);
						return GET_ALARM_MAIL_IMAGES_ERROR;
					}
					listener.alarmMsg(GET_ALARM_MAIL_IMAGES_SUCCESS);
				}
				break;
			}

		}

		// 获取图片
		i = MainActivity.cameraList.iterator();
		while (i.hasNext()) {
			Ipcamera camera = i.next();
			if (camera.id.equals(cameraid)) {
				// picNumber is 0 on this first run, so this only fails when the count is zero or
				// negative, for example a camera reporting 0 images. In that case only the dialog
				// is dismissed.
				if (picNumber >= IsHavePic) {
					listener.alarmMsg(PIC_NUMBER_ERROR);
					return PIC_NUMBER_ERROR;
				}
				picNumber++;
				// Pictures 1 to 3 are requested (j + 1), and only successes are appended. For
				// example, if picture 2 fails, the list holds pictures 1 and 3 at indexes 0 and 1.
				for (int j = 0; j <= 2; j++) {
					Bitmap re = CgiNetUtils.getHttpBitmap(camera.host,
							camera.port, camera.user, camera.pwd,j + 1);
					Log.e("tonly", "bitmapList--------for-------->>" + j);
					picNumber = j;
					if (re != null) {
						bitmapList.add(re);
						// Each success redisplays bitmapList.get(currentPicnum), so the first
						// success shows the first stored picture.
						listener.alarmMsg(GET_BITMAP_SUCCESS);
					} else {
						picNumber--;
						// A single failed request makes the label read "0/0", even when other
						// pictures arrived.
						listener.alarmMsg(GET_BITMAP_FAILED);
					}
				}
				IsSave = false;
				SavePath = SavePath + camera.id;
				break;
			}
		}
		Log.e("tonly", "bitmapList.size()-------------------->>"
				+ bitmapList.size());
		return GET_BITMAP_SUCCESS;
	}

	/*************************************************************************
	 * 方法名：dispatchKeyEvent
	 * 功能：responed to back key event
	 * 参数：
	 * 返回：
	 *************************************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The superclass always sees the event first; true is returned only for the back key,
		// which also finishes the activity.
		super.dispatchKeyEvent(event);
		boolean ret = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 按下返回键
			finish();
			ret = true;
		}
		return ret;
	}

	@Override
	public void cameraMsg(Message msg) {
		 
	}

	/*************************************************************************
	 * 方法名：alarmMsg
	 * 功能：执行线程消息
	 * 参数：content-消息
	 * 返回：
	 *************************************************************************/
	public void alarmMsg(final int content) {
		// Called from the download thread, so every view change is posted to the UI thread. A code
		// matching no branch, such as 99, changes nothing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (content == HOST_ERROR) {
					TotalPicText.setText("camera host error");
					progressView.dismiss();
				}
					
				else if (content == GET_ALARM_MAIL_ERROR) {
					TotalPicText.setText("network error");
					progressView.dismiss();
				}
					
				else if(content == GET_ALARM_MAIL_IMAGES_ERROR){
					TotalPicText.setText("network error");
					progressView.dismiss();
				}
			
				else if(content == GET_ALARM_MAIL_IMAGES_SUCCESS){
					// picNumber is still 0 when this arrives, so for example a count of 3 shows
					// "0/3".
					TotalPicText.setText( Integer.toString(picNumber)+ "/"+ Integer.toString(IsHavePic)); 
						
				}
				else if (content == PIC_NUMBER_ERROR) {
					progressView.dismiss();
				}
				else if (content == GET_BITMAP_SUCCESS) {
					zoomImageView
							.setImageBitmap(bitmapList.get(currentPicnum));
					TotalPicText.setText(Integer.toString(currentPicnum + 1)
							+ "/" + Integer.toString(IsHavePic));
					progressView.dismiss();

				} else if (content == GET_BITMAP_FAILED) {
					TotalPicText.setText( "0/0"); 
					CamUtils.showShortToast(AlarmShowActivity.this, getString(R.string.download_alarm_image_failed));
					progressView.dismiss();
					 
				}
			}
		});

	}

	/**
	 * Creates the folder chain and the file when missing, then writes the bitmap as JPEG at
	 * quality 80. FileOutputStream truncates an existing file, and the stream is closed in finally
	 * even if compress or flush throws.
	 */
	public static void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		File foder = new File(path);

		if (!foder.exists()) {

			foder.mkdirs();

		}
		File myCaptureFile = new File(path, fileName);

		if (!myCaptureFile.exists()) {

			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));

		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			bos.flush();
		} finally {
			bos.close();
		}

	}

}
