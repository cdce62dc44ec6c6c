/*
 * Holds a popup entry's title, action id and icon resource for QuickAction, which reads the
 * package-private fields; the Context argument is not stored.
 */
package com.solbevex.view;

import android.content.Context;

public class ActionItem {
	final String title;
	final int actionId;
	final int icon;

	public ActionItem(Context context, String title, int actionId, int icon) {
		this.title = title;
		this.actionId = actionId;
		this.icon = icon;
	}
}
