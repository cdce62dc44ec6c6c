/*
 * A popup list of actions shown under an anchor view. Each added ActionItem becomes a row with its
 * icon and title in the popup's vertical track. Tapping a row dismisses the popup and reports that
 * item's actionId to the one listener set. Rows appear in the order they were added and stay for
 * the object's lifetime.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.wificam.R;

public class QuickAction {

	public interface OnClickQuickActionListener {
		public void OnClickQuickAction(int actionId);
	}

	private LayoutInflater inflater;
	private PopupWindow window;
	private LinearLayout track;
	private OnClickQuickActionListener listener;

	public QuickAction(Context context) {
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.quickaction_vertical, null);
		track = (LinearLayout) root.findViewById(R.id.layout_quickaction);
		// Passing true makes the window focusable, so it takes touches and the back press while
		// shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, here fully transparent, together with outside-touchable lets a touch
		// outside the window dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addQuickActionItem(final ActionItem item) {
		View v = inflater.inflate(R.layout.quickaction_item_vertical, track, false);
		((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(item.icon);
		((TextView) v.findViewById(R.id.tv_title)).setText(item.title);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
				// The listener is read at tap time, so one set after the items were added is still
				// called; with none set the tap only dismisses.
				if (listener != null) {
					listener.OnClickQuickAction(item.actionId);
				}
			}
		});
		track.addView(v);
	}

	public void setOnClickQuickActionListener(OnClickQuickActionListener l) {
		listener = l;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
