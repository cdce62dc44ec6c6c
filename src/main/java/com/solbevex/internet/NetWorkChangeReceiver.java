/*
 * Broadcast receiver that, on every intent it gets, reads the currently active network rather than
 * the intent's extras. It then shows a long toast for mobile, Wi-Fi or no network.
 */
package com.solbevex.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.solbevex.log.MyLog;

public class NetWorkChangeReceiver extends BroadcastReceiver {

	private static final String TAG = NetWorkChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "网络状态改变");
		// -1 stands for no active network. Other types, such as Ethernet, match no branch below
		// and are only logged.
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		MyLog.p(networkInfo);
		if (networkInfo != null) {
			netType = networkInfo.getType();
		}

		if (netType == ConnectivityManager.TYPE_MOBILE) {
			Toast.makeText(context, "mobile  network", Toast.LENGTH_LONG).show();
		} else if (ConnectivityManager.TYPE_WIFI == netType) {
			Toast.makeText(context, "wifi network", Toast.LENGTH_LONG).show();
		} else if (netType == -1) {
			Toast.makeText(context, "disconnect", Toast.LENGTH_LONG).show();
		}

		Log.e(TAG, "" + netType);
	}
}
