/*
 * Lists one category of a shared selection map as checkable friend rows. The caller hands in the
 * map, keyed by category id, and every count, item and row reads the list stored under zid, so
 * changes the caller makes to that list show after notifyDataSetChanged. Each row shows the
 * friend's name, an online or offline label coloured by status, and a checked box with a
 * highlighted background when the entry is marked selected.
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

public class CreateTaolunzuSearchAdapter extends BaseAdapter {
	
	private LayoutInflater minflater;
	private Context mContext;
	/**
	 * Held by reference, so the adapter and its owner work on the same ListViewSelected objects.
	 */
	private Map<String,List<ListViewSelected>> selected;//该Listview对应的所有数据
	private String zid;//该Listview对应的分类
	private String Xm;
	
	/**
	 * The inflater made here from the context is what getView uses to build new rows.
	 */
	public CreateTaolunzuSearchAdapter(Context context,Map<String,List<ListViewSelected>> selected,String zid){
		mContext = context;
		this.zid=zid;
		minflater = LayoutInflater.from(context);
		this.selected=selected;
	}
	
	public CreateTaolunzuSearchAdapter(){
		
	}

	@Override
	public int getCount() {
		// Requires the map to hold a list under zid, because a missing key gives null here.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a holder is built and tagged only when convertView is null, and
		// otherwise the tagged holder is reused, so each field below has to be reset for every
		// position.
		viewHolder holder;
		if(convertView==null){
			holder=new viewHolder();
			convertView = minflater.inflate(R.layout.chuangjian_taolunzhu__child_list_item, null);
			holder.rlContainer = (LinearLayout) convertView.findViewById(R.id.rl_hudong_taolunzu_childlist_item);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_taolunzu);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_taolunzu_title);
			holder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_taolunzu_zaixian);
			convertView.setTag(holder);
		}else{
			holder=(viewHolder)convertView.getTag();
		}
		ListViewSelected select = selected.get(zid).get(position);
		IM_Friend friend=select.getFriend();
		// An entry without a friend leaves the recycled row showing whatever it held before.
		if(friend!=null){
			Xm=friend.getXm();
			holder.tvTitle.setText(Xm);
			holder.tvZaixian.setVisibility(View.GONE);
			if(select.isOnline()){
				holder.tvZaixian.setText("[在线]");
				holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
			}else{
				holder.tvZaixian.setText("[离线]");
				holder.tvZaixian.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			// Both branches set the checkbox and the background, so a recycled row never keeps a
			// previous item's highlight.
			if(select.isSelected()){
				holder.cbCheck.setChecked(true);
				holder.rlContainer.setBackgroundResource(R.drawable.listview_item_selected_style);
			}else{
				holder.cbCheck.setChecked(false);
				holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.wh));
			}
		}
		return convertView;
	}
	
	class viewHolder{
		private CheckBox cbCheck;
		private TextView tvTitle;
		private TextView tvZaixian;//是否在线
		private LinearLayout rlContainer;
	}

}
