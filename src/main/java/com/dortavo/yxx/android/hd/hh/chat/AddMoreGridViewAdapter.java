/*
 * Supplies grid cells from a list of maps, building each cell in code as a vertical LinearLayout
 * with an icon above a centered label, and reusing recycled cells instead of building new ones.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 聊天“+”面板的格子（图库、文件、照相）：每项 map 含 "title"（String）和 "img"（Bitmap）。
 */
public class AddMoreGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> data;

	public AddMoreGridViewAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid asks for no positions.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a cell built below, so the cast holds for recycled views.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// 8 dp in pixels; at density 2.0 the padding is 16 px on each side.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			cell.setPadding(pad, pad, pad, pad);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Child order matters: index 0 must stay the ImageView and index 1 the TextView,
			// because the binding below reads them by position.
			cell.addView(new ImageView(context));
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			cell.addView(tv);
		}
		// Values are cast directly, so an img that is not a Bitmap or a title that is not a String
		// throws ClassCastException; a missing key clears the image or text.
		Map<String, Object> item = data.get(position);
		((ImageView) cell.getChildAt(0)).setImageBitmap((Bitmap) item.get("img"));
		((TextView) cell.getChildAt(1)).setText((String) item.get("title"));
		return cell;
	}
}
