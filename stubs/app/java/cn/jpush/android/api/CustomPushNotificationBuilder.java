// Stands in for the push service client's notification layout holder (JPush SDK,
// cn.jpush.android.api.CustomPushNotificationBuilder): the layout it is given is not used.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
	}
}
