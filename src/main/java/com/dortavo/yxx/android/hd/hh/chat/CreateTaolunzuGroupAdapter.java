/*
 * Lists IM_Group entries as rows showing the group name and its friend count. The row whose index
 * equals selectedPosition is highlighted. The list arrives later through setvGroup; until then
 * getCount returns 0, so no row is built. Callers mark a row with setSelectedPosition. The
 * highlight moves only when rows are bound again, because getView reads that index at bind time.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Group;

import java.util.List;

public class CreateTaolunzuGroupAdapter extends BaseAdapter {
	/**
	 * -1 matches no index, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置
	private Context mContext;
	private LayoutInflater minflater;
	private int flag;
	
	private LinearLayout.LayoutParams menuParams;
	private View content;
	private View menu;
	private int screenWidth;
	private List<IM_Group> vGroup;

	public CreateTaolunzuGroupAdapter(Context context,
			LinearLayout.LayoutParams menuParams, View content, View menu, int screenWidth) {
		this.mContext = context;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		minflater = LayoutInflater.from(context);
	}
	/**
	 * Returns the held list itself; setvGroup stores the given reference.
	 */
	public List<IM_Group> getvGroup() {
		return vGroup;
	}
	public void setvGroup(List<IM_Group> vGroup) {
		this.vGroup = vGroup;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so rows are requested only once a list is set.
		return getvGroup()!=null?getvGroup().size():0;
	}

	@Override
	public Object getItem(int position) {
		 // Prints the group name to standard output before returning it; returns null while no
		 // list is set.
		 if(getvGroup()!=null){
			 System.out.println("Item:"+getvGroup().get(position).getZm());
			 return getvGroup().get(position);
		 }
		 return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(
					R.layout.chuangjian_taolunzhu_group_list_item, null);
			holder.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_hudong_taolunzu_grouplist_item);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_zaixian);
			// 将viewHolder与convertView绑定在一起
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		IM_Group group = getvGroup().get(position);
		String zm = group.getZm();
		holder.tvTitle.setText(zm);
		group.getOnlineNum();
		// The count shown is getFriendNum turned into text, so 12 shows "12".
		int friendCount=group.getFriendNum();
		StringBuffer sb=new StringBuffer();
		sb.append(friendCount);
		String zaixian=sb.toString();
		holder.tvZaixian.setText(zaixian);
		holder.rlContainer
				.setBackgroundColor(mContext.getResources().getColor(
						R.color.gray_e6));
		// Both branches set the background and both text colours, so a recycled row never keeps
		// another row's highlight. For example, with selectedPosition 2, only row 2 gets gray_d9
		// and theme-coloured text.
		if (selectedPosition == position) {
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.gray_d9));
			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.cus_bg_theme));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.cus_bg_theme));
		} else {
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.gray_e6));
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.gray_7a));
		}
		return convertView;
	}

	/**
	 * Only stores the index; rows show the change after they are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}


	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;
		private RelativeLayout rlContainer;
	}
}
