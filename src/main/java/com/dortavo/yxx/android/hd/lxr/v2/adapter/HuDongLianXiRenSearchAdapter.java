/*
 * Binds search result rows, each a map, into the contact list row layout. Each row shows the name,
 * plus a bracketed, colored online state when the row has one.
 */
package com.dortavo.yxx.android.hd.lxr.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.im.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人/群组搜索结果。每行一个 map：name、ztai（在线/离线，群为 ""），以及 friendid+zid（好友）或 qid（群）。
 * 行样式与联系人列表相同。
 */
public class HuDongLianXiRenSearchAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	public HuDongLianXiRenSearchAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, Object>> data) {
		// Null becomes an empty list. Otherwise the caller's list is kept as is, so later changes
		// to it show only after setData or notifyDataSetChanged.
		mData = data == null ? new ArrayList<Map<String, Object>>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Text, visibility and color are all set below, so nothing
		// carries over from a previous row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hudong_lianxiren_childlist_item, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_title);
		TextView tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_lianxiren_zaixian);
		Map<String, Object> row = mData.get(position);
		Object name = row.get("name");
		tvTitle.setText(name == null ? "" : name.toString());
		Object ztai = row.get("ztai");
		// A missing or empty ztai hides the status view, which is how group rows appear.
		if (ztai == null || TextUtils.isEmpty(ztai.toString())) {
			tvZaixian.setVisibility(View.GONE);
		} else {
			tvZaixian.setVisibility(View.VISIBLE);
			tvZaixian.setText("[" + ztai + "]");
			// Only the exact string "在线" gets the resource color. Any other state, such as "离线",
			// shows as "[离线]" in gray.
			tvZaixian.setTextColor("在线".equals(ztai) ? mContext.getResources().getColor(R.color.green_lianxiren_zaixian)
					: Color.GRAY);
		}
		return convertView;
	}
}
