// Stands in for the push service client (JPush SDK, cn.jpush.android.api.JPushInterface): no network;
// it keeps the alias and tags it was last given and whether push is stopped, and answers each
// setAliasAndTags with code 0 on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	public static String alias;
	public static Set<String> tags;
	public static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = new HashSet<String>(tags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * The builder is dropped here, unlike JPush, which keeps it for notifications of that builder
	 * id.
	 */
	public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
	}
}
