/*
 * The constructor builds a ListView with an inline adapter that reads the caller's list on every
 * call. It wraps the ListView in a focusable PopupWindow of the given width with a white or
 * caller-supplied background. changPopState toggles the popup below an anchor, and closeMenu only
 * hides it. row holds the row styling that TitltPopMenu reuses.
 */
package com.android.controls.popmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 锚定在某个视图下方的文字下拉菜单。每行显示数据 Map 中 "key" 的值；
 * 点击时 parent.getItemAtPosition(position) 返回该行的 Map。
 */
public class PopMenu {
	public PopupWindow window;
	private final Activity activity;

	public PopMenu(View anchor, Activity activity, List<Map<String, Object>> data,
			AdapterView.OnItemClickListener listener, int width) {
		this(anchor, activity, data, listener, null, width);
	}

	/** background 为 null 时用白底 */
	public PopMenu(View anchor, Activity activity, final List<Map<String, Object>> data,
			AdapterView.OnItemClickListener listener, Drawable background, int width) {
		this.activity = activity;
		ListView list = new ListView(activity);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				// Null data gives an empty menu. getItem and getView are called only for positions
				// below this count.
				return data == null ? 0 : data.size();
			}

			public Object getItem(int position) {
				return data.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when it is a TextView; otherwise a new styled row is
				// made.
				TextView tv = convertView instanceof TextView ? (TextView) convertView : row(PopMenu.this.activity);
				Object key = data.get(position).get("key");
				tv.setText(key == null ? "" : key.toString());
				return tv;
			}
		});
		list.setOnItemClickListener(listener);
		// Focusable true lets the popup take key events such as back. With a background drawable
		// set, touches outside the popup dismiss it.
		window = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.WHITE));
	}

	static TextView row(Activity a) {
		TextView tv = new TextView(a);
		// 12 dp of padding on all sides, converted to pixels.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, a.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	/** 显示中则关闭，否则在 anchor 下方显示 */
	public void changPopState(View anchor) {
		// Showing is skipped while the activity is finishing, since its window is going away.
		if (window.isShowing())
			window.dismiss();
		else if (!activity.isFinishing())
			window.showAsDropDown(anchor);
	}

	public void closeMenu() {
		if (window.isShowing())
			window.dismiss();
	}
}
