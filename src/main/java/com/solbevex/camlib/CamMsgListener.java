/*
 * Callback contract for receiving device messages as android.os.Message and alarms as an int type.
 */
package com.solbevex.camlib;

import android.os.Message;

public interface CamMsgListener {
	// 设备消息回调.
	public void cameraMsg(Message msg);

	// 报警消息回调.
	public void alarmMsg(int alarmType);
}
