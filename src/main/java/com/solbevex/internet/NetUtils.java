/*
 * Static queries on the system ConnectivityManager and WifiManager, both obtained from the given
 * Context. They answer whether any network is up, whether Wi-Fi is connected, which SSID is joined
 * and which network type is active.
 */
package com.solbevex.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solbevex.log.MyLog;

public class NetUtils {
	/**
	 * 判断网络连接是否已开
	 * 
	 * @param context
	 * @return true 已打开 false 未打开
	 */
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			// A null active network leaves the flag false; otherwise the network's availability
			// decides the result.
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	public static boolean isWifiConn(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only in state CONNECTED, so a Wi-Fi link that is still connecting counts as false.
		return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
	}

	// 获得当期连接的WiFi
	public static String getCurWifiSSID(Context context) {
		WifiManager wifi_service = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi_service.getConnectionInfo();
		MyLog.p("wifi info =" + wifiInfo);
		// The SSID comes straight from the current connection info, whatever state that connection
		// is in.
		return wifiInfo.getSSID();
	}

	/**
	 * 获得网络类型
	 * 
	 * @param context
	 * @return -1：没有网络，否则为 NetworkInfo.getType() 的值
	 */
	public static int getNetworkType(Context context) {
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		MyLog.p(networkInfo);
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		return nType;
	}

	public static void startDownload(final String mSavepath,
			final String mSavename, final String mDownloadUrl) {

	}

}
