/*
 * Bottom-sheet menu built entirely in code. Rows are white TextViews stacked on a light gray
 * LinearLayout in list order, with STRESS items in red and all others in black. A dark gray "取消"
 * row follows 8 dp below the items and dismisses the menu. onCreateDialog drops the title, and
 * onStart makes the window full width, transparent and anchored to the bottom. A row without a
 * listener is not clickable and does not close the menu.
 */
package com.android.controls.bottompopmenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 从屏幕底部弹出的菜单：各菜单项加一个"取消"。 */
public class BottomMenuFragment extends DialogFragment {
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	public void setMenuItems(List<MenuItem> menuItems) {
		// Null becomes an empty list, which leaves only the cancel row. A given list is stored as
		// is and read when the view is created.
		this.menuItems = menuItems == null ? new ArrayList<MenuItem>() : menuItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		for (MenuItem item : menuItems) {
			TextView tv = item(item.getText(), item.getStyle() == MenuItem.MenuItemStyle.STRESS ? Color.RED : Color.BLACK);
			if (item.getMenuItemOnClickListener() != null)
				tv.setOnClickListener(item.getMenuItemOnClickListener());
			root.addView(tv);
		}
		TextView cancel = item("取消", Color.DKGRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8);
		root.addView(cancel, lp);
		return root;
	}

	private TextView item(String text, int color) {
		TextView tv = new TextView(getActivity());
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, dp(14), 0, dp(14));
		tv.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1 px gap under each row lets the gray background show through as a divider line.
		lp.bottomMargin = 1;
		tv.setLayoutParams(lp);
		return tv;
	}

	private int dp(int v) {
		// Converts dp to pixels and truncates to int; for example, 14 dp at density 2.0 gives 28
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window is adjusted here, on every start, because the dialog and its window exist by
		// this point.
		Window w = getDialog().getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
