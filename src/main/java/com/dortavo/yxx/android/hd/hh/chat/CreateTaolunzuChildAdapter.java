/*
 * Lists the entries held under one key, zid, in a shared map of ListViewSelected lists. Each row
 * shows a friend's name and a checked or unchecked state. The map reference is stored and read on
 * every getCount, getItem and getView call, so changes the owner makes to the list under zid
 * appear after the adapter is refreshed. Rows whose entry has no friend keep whatever a recycled
 * view last showed.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;

import java.util.List;
import java.util.Map;

public class CreateTaolunzuChildAdapter extends BaseAdapter {
	/**
	 * Overwritten on each bind, so it holds the name from the last row drawn.
	 */
	private String Xm;
	private Context mContext;
	private LayoutInflater minflater;
	private Map<String, List<ListViewSelected>> selected;
	private String zid;
	
	/**
	 * zid must be a key present in selected, because getCount calls size() on the looked-up list.
	 */
	public CreateTaolunzuChildAdapter(Context context,
			Map<String, List<ListViewSelected>> selected,
			String zid) {
		this.mContext = context;
		minflater = LayoutInflater.from(context);
		this.selected=selected;
		this.zid=zid;
	}
	/**
	 * Leaves selected and zid null, so the list methods need the other constructor.
	 */
	public CreateTaolunzuChildAdapter() {
		
	}
	@Override
	public int getCount() {
		return selected.get(zid).size();
	}

	@Override
	public Object getItem(int position) {
		return selected.get(zid).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(
					R.layout.chuangjian_taolunzhu__child_list_item, null);
			
			holder.rlContainer = (LinearLayout) convertView
					.findViewById(R.id.rl_hudong_taolunzu_childlist_item);
			holder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_hudong_taolunzu);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_zaixian);
			// 将viewHolder与convertView绑定在一起
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		ListViewSelected select = selected.get(zid).get(position);
		IM_Friend friend = select.getFriend();
		if (friend != null) {
			Xm = friend.getXm();
			holder.tvTitle.setText(Xm);
			// The online label is set to GONE; its text colour is still chosen from isOnline,
			// theme colour when online and gray_7a when not.
			holder.tvZaixian.setVisibility(View.GONE);
			if (select.isOnline()) {
				holder.tvZaixian.setTextColor(mContext.getResources().getColor(
						R.color.cus_bg_theme));
			} else {
				holder.tvZaixian.setTextColor(mContext.getResources().getColor(
						R.color.gray_7a));
			}
			// The checkbox and background are set in both branches, so a recycled row never keeps
			// the previous row's selection look.
			if (select.isSelected()) {
				holder.cbCheck.setChecked(true);
				holder.rlContainer
						.setBackgroundResource(R.drawable.listview_item_selected_style);
			} else {
				holder.cbCheck.setChecked(false);
				holder.rlContainer
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.wh));
			}
		}
		return convertView;
	}

	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;
		private CheckBox cbCheck;
		private LinearLayout rlContainer;
	}
}
