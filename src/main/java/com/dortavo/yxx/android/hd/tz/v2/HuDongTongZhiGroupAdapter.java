/*
 * Renders a list of notification categories, one row per GroupBean, each with a title, an icon, a
 * total-message line and an unread badge. The category flags on each bean pick an index into the
 * static titles and icons tables. The unread count drives a BadgeView attached to the icon
 * container. Rows are recycled through a holder kept in the view tag, so every bind resets each
 * field. Callers swap the list with setvGroups and then call notifyData to redraw.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.utils.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class HuDongTongZhiGroupAdapter extends BaseAdapter{
	private LayoutInflater minflater;
	private List<GroupBean> vGroups;
	private Context mContext;
	
	/**
	 * Category titles in the same order that getView tests the flags; index 0 is also the fallback
	 * for a bean with no flag set.
	 */
	public static String titles[] = new String[]{"系统","公告","新闻", "紧急通知", 
		"作业", "考试成绩", "科目成绩", "临界通知", "答案解析", "答题卡", "提升任务", 
		"复习任务", "微课资源", "试卷资源", "讲评报告", "请假审批", "OA审批"};
	
	/**
	 * Shorter than titles because several categories share one icon: titles 5 to 7 use icons[5], 8
	 * and 9 use icons[6], 10 and 11 use icons[7], and 12 and 13 use icons[8], while titles 14 to
	 * 16 map to icons 9 to 11.
	 */
	public static int icons[] = new int[]{
		R.drawable.tz_sys, R.drawable.tz_gg, R.drawable.tz_news,
		R.drawable.tz_notice, R.drawable.tz_zy, R.drawable.tz_cj, R.drawable.tz_da,
		R.drawable.tz_rw, R.drawable.tz_ziyuan, R.drawable.tz_jpbg, R.drawable.tz_qjsp, R.drawable.tz_oa
	};
	 
	 
	public List<GroupBean> getvGroups() {
		return vGroups;
	}
	/**
	 * Only replaces the backing list reference; the rows change once notifyData or
	 * notifyDataSetChanged runs.
	 */
	public void setvGroups(List<GroupBean> vGroups) {
		this.vGroups = vGroups; 
	}
	
	public HuDongTongZhiGroupAdapter(Context context, List<GroupBean> groups){
		this.mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(groups != null){
			this.vGroups = groups;
		}else{
			this.vGroups = new ArrayList<GroupBean>();
		}
		this.minflater = LayoutInflater.from(context);
	}
	
	public HuDongTongZhiGroupAdapter(){
		
	}
	
	public void notifyData(){
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return vGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return vGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position doubles as the id.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder viewHolder = null;
		// Only fresh rows inflate the layout and build a holder, including a new BadgeView on the
		// icon container; recycled rows reuse the holder stored in their tag.
		if(convertView == null){
			viewHolder = new viewHolder();
			
			convertView = minflater.inflate(R.layout.hd_main_tz_group_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
			viewHolder.layoutIcon = (LinearLayout) convertView.findViewById(R.id.layout_hudong_tongzhi_icon);
			viewHolder.tvConter = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_hudong_tongzhi_icon);
			
			viewHolder.bgNoReadMsg = new BadgeView(mContext, viewHolder.layoutIcon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (viewHolder) convertView.getTag();
		}
		GroupBean bean = vGroups.get(position);
		// Flags are tested in a fixed order and the first true one decides the title and icon, so
		// a bean with several flags shows the earliest.
		if(bean.isSys()){
			viewHolder.tvTitle.setText(titles[0]);
			viewHolder.ivIcon.setImageResource(icons[0]);
		}else if(bean.isGg()){
			viewHolder.tvTitle.setText(titles[1]);
			viewHolder.ivIcon.setImageResource(icons[1]);
		}else if(bean.isNews()){
			viewHolder.tvTitle.setText(titles[2]);
			viewHolder.ivIcon.setImageResource(icons[2]);
		}else if(bean.isNotice()){
			viewHolder.tvTitle.setText(titles[3]);
			viewHolder.ivIcon.setImageResource(icons[3]);
		}else if(bean.isZy()){
			viewHolder.tvTitle.setText(titles[4]);
			viewHolder.ivIcon.setImageResource(icons[4]);
		} else if(bean.isKscj()){
			viewHolder.tvTitle.setText(titles[5]);
			viewHolder.ivIcon.setImageResource(icons[5]);
		} else if(bean.isKmcj()){
			viewHolder.tvTitle.setText(titles[6]);
			viewHolder.ivIcon.setImageResource(icons[5]);
		} else if(bean.isLjcj()){
			viewHolder.tvTitle.setText(titles[7]);
			viewHolder.ivIcon.setImageResource(icons[5]);
		} else if(bean.isDajx()){
			viewHolder.tvTitle.setText(titles[8]);
			viewHolder.ivIcon.setImageResource(icons[6]);
		} else if(bean.isDtk()){
			viewHolder.tvTitle.setText(titles[9]);
			viewHolder.ivIcon.setImageResource(icons[6]);
		} else if(bean.isTsrw()){
			viewHolder.tvTitle.setText(titles[10]);
			viewHolder.ivIcon.setImageResource(icons[7]);
		} else if(bean.isFxrw()){
			viewHolder.tvTitle.setText(titles[11]);
			viewHolder.ivIcon.setImageResource(icons[7]);
		} else if(bean.isWkzy()){
			viewHolder.tvTitle.setText(titles[12]);
			viewHolder.ivIcon.setImageResource(icons[8]);
		} else if(bean.isSjzy()){
			viewHolder.tvTitle.setText(titles[13]);
			viewHolder.ivIcon.setImageResource(icons[8]);
		} else if(bean.isJpbg()){
			viewHolder.tvTitle.setText(titles[14]);
			viewHolder.ivIcon.setImageResource(icons[9]);
		} else if(bean.isQjsp()){
			viewHolder.tvTitle.setText(titles[15]);
			viewHolder.ivIcon.setImageResource(icons[10]);
		} else if(bean.isOA()){
			viewHolder.tvTitle.setText(titles[16]);
			viewHolder.ivIcon.setImageResource(icons[11]);
		} else{
			viewHolder.tvTitle.setText(titles[0]);
			viewHolder.ivIcon.setImageResource(icons[0]);
		}
		viewHolder.tvConter.setText("共"+bean.getNums()+"条消息");
		
		// Counts from 1 to 99 show as digits and 100 or more as an ellipsis, so 7 shows 7 and 250
		// shows the ellipsis. Zero or less hides the badge, which matters because a recycled row
		// may still show the previous bean's badge.
		if(bean.getNoReadNums() > 0)
		{
			if(bean.getNoReadNums() < 100)
			{
				viewHolder.bgNoReadMsg.setText(""+bean.getNoReadNums());
			}
			else
			{
				viewHolder.bgNoReadMsg.setText("…");
			}
			viewHolder.bgNoReadMsg.show();
		}
		else
		{
			viewHolder.bgNoReadMsg.hide();
		}
		return convertView;
	}
	
	/**
	 * Caches one row's child views and its badge so getView does no repeated lookups.
	 */
	class viewHolder{
		private TextView tvTitle;
		private ImageView ivIcon;
		private TextView tvConter;
		private LinearLayout layoutIcon;
		private BadgeView bgNoReadMsg;
	} 
}
