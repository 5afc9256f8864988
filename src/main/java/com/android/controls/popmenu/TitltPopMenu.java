/*
 * Works like PopMenu, but each row shows a left icon and a name from a TitleMenuBean, styled by
 * PopMenu.row. The popup shows itself during construction unless the activity is finishing. The
 * class has no close method, so callers dismiss the popup through the public window field.
 */
package com.android.controls.popmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏右上角的下拉菜单(带图标)，创建时即显示在 anchor 下方。
 * 点击时 parent.getItemAtPosition(position) 返回 TitleMenuBean。
 */
public class TitltPopMenu {
	public PopupWindow window;

	public TitltPopMenu(View anchor, final Activity activity, final List<TitleMenuBean> data,
			AdapterView.OnItemClickListener listener, int width) {
		// 8 dp gap between the icon and the text, converted to pixels.
		final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				activity.getResources().getDisplayMetrics());
		ListView list = new ListView(activity);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return data == null ? 0 : data.size();
			}

			public Object getItem(int position) {
				return data.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : PopMenu.row(activity);
				TitleMenuBean b = data.get(position);
				tv.setText(b.getName());
				// The icon is a drawable resource id; 0 means no icon.
				tv.setCompoundDrawablesWithIntrinsicBounds(b.getIcon(), 0, 0, 0);
				tv.setCompoundDrawablePadding(pad);
				return tv;
			}
		});
		list.setOnItemClickListener(listener);
		window = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		if (!activity.isFinishing())
			window.showAsDropDown(anchor);
	}
}
