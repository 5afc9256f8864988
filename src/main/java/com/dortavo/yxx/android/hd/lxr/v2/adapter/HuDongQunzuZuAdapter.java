package com.dortavo.yxx.android.hd.lxr.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.utils.BadgeView;

import java.util.List;

/**
 * Lists IM_Qun entries with a type icon, member count and unread-message badge.
 */
public class HuDongQunzuZuAdapter extends BaseAdapter {
	class viewHolder {
		private ImageView img;
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvMember;
		private BadgeView bgNewMsg;
	}

	private LayoutInflater minflater;
	private Context mContext;
	private List<IM_Qun> mIMQuns;

	public HuDongQunzuZuAdapter(Context context) {
		this.mContext = context;
		minflater = LayoutInflater.from(mContext);
	}

	public void setData(List<IM_Qun> qun) {
		this.mIMQuns = qun;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mIMQuns == null ? 0 : mIMQuns.size();
	}

	@Override
	public Object getItem(int position) {
		return mIMQuns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.taolunzu_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.iv_hudong_taolunzu_img);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_qunzu_title);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_hudong_qunzu_content);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_hudong_qunzu_time);
			holder.tvMember = (TextView) convertView
					.findViewById(R.id.tv_hudong_qunzu_member);
			// One badge is made per inflated view, attached to tvTime, and reused on recycling.
			holder.bgNewMsg = new BadgeView(mContext, holder.tvTime);
			convertView.setTag(holder);

		} else {
			holder = (viewHolder) convertView.getTag();
		}
		final IM_Qun group = mIMQuns.get(position);
		// Drop the qun with this fixed id from the list
		if(group.getQid().equals("zzjg_199s_oa")){
			mIMQuns.remove(group);
			notifyDataSetChanged();
		}
			
		if (group != null) {
			if (group.getMc() != null) {
				holder.tvTitle.setText(group.getMc());
			} else {
				holder.tvTitle.setText("无法获取名称");
			}
			// Lx 0 and 1 pick the icon. Any other value keeps the image of the recycled view.
			if (group.getLx() == 0) {
				holder.img.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.chat_qunzu));
			} else if (group.getLx() == 1) {
				holder.img.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.chat_taolunzu));
			}

			holder.tvMember.setVisibility(View.VISIBLE);
			holder.tvMember.setText(group.getFriendNum() + "人");

			// Time and content are cleared on every bind, so recycled rows show none.
			holder.tvTime.setText("");
			holder.tvContent.setText("");
			int newMsg = group.getNewMsgNum();
			// The count is always set as text, but the badge is shown only when it is above zero.
			holder.bgNewMsg.setText(String.valueOf(newMsg));
			if (newMsg > 0) {
				holder.bgNewMsg.show();
			} else {
				holder.bgNewMsg.hide();
			}
		}

		return convertView;
	}

}
