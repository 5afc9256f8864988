/*
 * Binds a list of IM_Group into rows that show the group name, the part after the slash of the
 * count string from IMFriendCache, and an arrow image. The row of the selected group, or of that
 * group's parent, is drawn in the theme colour with a right arrow. Other rows are grey, with a
 * white arrow background. setGroups and setSelectedGroup replace this state and trigger a rebind.
 */
package com.dortavo.yxx.android.hd.lxr.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.cache.IMFriendCache;

import java.util.List;

public class HuDongLianXiRenGroupAdapter extends BaseAdapter {
	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;
		private ImageView ivArrow;

	}

	private Context mContext;
	private List<IM_Group> mGroups;
	private LayoutInflater mInflater;
	/**
	 * The group whose row, or whose parent's row, is highlighted; null highlights no row.
	 */
	private IM_Group mSelectedGroup;

	public HuDongLianXiRenGroupAdapter(Context context) {
		this(context, null, null);

	}

	public HuDongLianXiRenGroupAdapter(Context context, List<IM_Group> mGroups,
			IM_Group mSelectedGroup) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.mGroups = mGroups;
		this.mSelectedGroup = mSelectedGroup;
	}

	public void setSelectedGroup(IM_Group group) {
		this.mSelectedGroup = group;
		notifyDataSetChanged();
	}

	public void setGroups(List<IM_Group> groups) {

		mGroups = groups;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list reference, which getCount and getView read through.
	 */
	public List<IM_Group> getvGroup() {
		return mGroups;
	}

	@Override
	public int getCount() {
		return getvGroup() != null ? getvGroup().size() : 0;
	}

	@Override
	public IM_Group getItem(int index) {
		// There is no null check here, because getCount returns 0 for a null list.
		return mGroups.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.hudong_lianxiren_list_item,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_zaixian);
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_hudong_lianxiren_arrow);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		final IM_Group group = (IM_Group) getvGroup().get(position);
		String zm = group.getZm();
		holder.tvTitle.setText(zm);
		// To get the number of group
		String zaixian = IMFriendCache.cache.getNumber(group);
		// The count string must contain a slash, and only the part after it is shown, so 3/10
		// displays 10. A string with no slash throws ArrayIndexOutOfBoundsException.
		holder.tvZaixian.setText(zaixian.split("/")[1]);

		group.getNewMsgNum();
		ImageView ivArrow = (ImageView) convertView
				.findViewById(R.id.iv_hudong_lianxiren_arrow);

		// Matches by zid against the selected group or its direct parent only. For example,
		// selecting a child whose parent has zid 5 highlights the row whose zid is 5.
		if (mSelectedGroup != null
				&& (mSelectedGroup.getZid().equals(group.getZid()) || (mSelectedGroup
						.getParent() != null && mSelectedGroup.getParent()
						.getZid().equals(group.getZid())))) {
			ivArrow.setBackgroundResource(R.drawable.circle_arrow_right);

			holder.tvTitle
					.setTextColor(mContext.getResources().getColor(
							R.color.cus_bg_theme));
			holder.tvZaixian
					.setTextColor(mContext.getResources().getColor(
							R.color.cus_bg_theme));

		} else {
			// Both branches set the arrow and both text colours, because a recycled row may still
			// carry the highlighted styling.
			ivArrow.setBackgroundColor(Color.WHITE);
			holder.ivArrow.setClickable(false);
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.gray_7a));

		}
		return convertView;
	}
}
