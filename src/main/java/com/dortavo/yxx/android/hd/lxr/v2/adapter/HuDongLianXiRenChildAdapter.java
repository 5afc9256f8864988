/*
 * Binds a list that mixes IM_Group and IM_Friend entries into rows, each with a title and a status
 * text, and reports row taps to a ChildGroupListener. Rows are recycled through a viewHolder tag,
 * so every bind resets the texts, the colours and both click listeners. Group rows show the count
 * string from IMFriendCache. Friend rows show an online or offline label, and a long press may
 * open a popup whose two buttons start a dial or SMS intent for the friend's mobile number. The
 * context must be an Activity, because the long-press path casts it to one.
 */
package com.dortavo.yxx.android.hd.lxr.v2.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hd.hh.v2.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogUtils;
import eb.pub.Utils;

import java.util.List;

public class HuDongLianXiRenChildAdapter extends BaseAdapter {
	/**
	 * Holds the two text views of a row, so that a recycled row skips findViewById after its first
	 * inflate.
	 */
	class viewHolder {
		private TextView tvTitle;
		private TextView tvZaixian;

	}

	public interface ChildGroupListener {
		void onClickGroupItemView(IM_Group group);

		void onClickFriendItemView(IM_Friend friend);

	}

	private Context mContext;
	/**
	 * Raw list of IM_Group and IM_Friend items: getView casts any item that is not an IM_Group to
	 * IM_Friend. It may be null, and getCount then reports an empty list.
	 */
	private List mDataList;
	private LayoutInflater mInflater;
	private ChildGroupListener mChildGroupListener;
	/**
	 * Permissions passed to PermissionsUtil.PermissionChecker before the call and SMS popup is
	 * built on a long press.
	 */
	static final String[] PERMISSIONS = new String[]{
		Manifest.permission.SEND_SMS,
		Manifest.permission.CALL_PHONE};

	public HuDongLianXiRenChildAdapter(Context context,
			ChildGroupListener childGroupListener) {
		this(context, null, childGroupListener);
	}

	public HuDongLianXiRenChildAdapter(Context context, List dataList,
			ChildGroupListener childGroupListener) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		mDataList = dataList;
		mChildGroupListener = childGroupListener;
	}

	/**
	 * Stores the given list reference as it is and asks the list view to rebind; passing null
	 * empties the list.
	 */
	public void setData(List list) {
		this.mDataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here, because getCount returns 0 for a null list and the list
		// then asks for no positions.
		return mDataList.get(position);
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
			convertView = mInflater.inflate(
					R.layout.hudong_lianxiren_childlist_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_lianxiren_zaixian);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Both kinds of row show this text: the group's count or the friend's online mark.
		holder.tvZaixian.setVisibility(View.VISIBLE);

		if (getItem(position) instanceof IM_Group) {
			final IM_Group group = (IM_Group) getItem(position);
			holder.tvTitle.setText(group.getZm());
			String zaixian = IMFriendCache.cache.getNumber(group);
			holder.tvZaixian.setText(zaixian);
			holder.tvZaixian.setTextColor(Color.GRAY);
			// Listeners are set again on every bind, because this row may have been recycled from
			// the other kind of item.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mChildGroupListener.onClickGroupItemView(group);

				}
			});
			// Returning false here also replaces any popup long-press listener left on a recycled
			// friend row, so a group row never opens the popup.
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		} else {

			final IM_Friend friend = (IM_Friend) getItem(position);

			// A null friend leaves both texts unchanged, and its click listener then does nothing.
			if (friend != null) {
				holder.tvTitle.setText(friend.getXm());
				if (friend.isOnline()) {
					holder.tvZaixian.setText("[在线]");
					holder.tvZaixian.setTextColor(mContext.getResources()
							.getColor(R.color.green_lianxiren_zaixian));
				} else {
					holder.tvZaixian.setText("[离线]");
					holder.tvZaixian.setTextColor(Color.GRAY);
				}
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friend != null) {

						mChildGroupListener.onClickFriendItemView(friend);
					}
				}
			});
			// Final copy of convertView, so the inner listener can anchor the popup below this
			// row.
			final View anchorView = convertView;
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean resualt = true;
					// When the checker returns true, the long press is not consumed and no popup
					// opens. Otherwise the popup is built and shown, and true is returned.
					boolean permissions = PermissionsUtil.PermissionChecker((Activity) mContext,PERMISSIONS);
					if(permissions){
						resualt=false;
					}else {
					final View contentView = mInflater.inflate(
							R.layout.lianxiren_ddh, null);
					Button btnPhoto = (Button) contentView
							.findViewById(R.id.btn_ddh);
					btnPhoto.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (friend == null) {
								return;
							}
							String pNo = friend.getMobile();
							if (!Utils.isEmpty(pNo)) {
								Intent intent = null;
								// A number with no comma is dialled directly. A list such as
								// 123,456 is split into {123, 456} and passed as the phonelist
								// extra to HuDongLianXiRenCallPhone.
								if (pNo.indexOf(",") == -1) {
									intent = new Intent(Intent.ACTION_DIAL,
											Uri.parse("tel:" + pNo));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								} else {
									String[] strarrayPhone = pNo.split(",");
									intent = new Intent(mContext,
											HuDongLianXiRenCallPhone.class);
									intent.putExtra("phonelist", strarrayPhone);
								}
								mContext.startActivity(intent);
							} else {
								DialogUtils.showShortToast(mContext,
										"该用户没有登记电话号码");
							}
						}
					});
					Button btnText = (Button) contentView.findViewById(R.id.btn_fdx);
					btnText.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (friend == null) {
								return;
							}
							String pNo = friend.getMobile();
							// The SMS body is always empty, and the comma case sends the same
							// empty body along with the split list.
							String message = "";
							if (!Utils.isEmpty(pNo)) {
								Intent smsIntent = null;
								if (pNo.indexOf(",") == -1) {
									smsIntent = new Intent(
											Intent.ACTION_SENDTO, Uri
													.parse("smsto:" + pNo));
									smsIntent.putExtra("sms_body", message);
								} else {
									String[] strarrayPhone = pNo.split(",");
									smsIntent = new Intent(mContext,
											HuDongLianXiRenCallPhone.class);
									smsIntent.putExtra("phonelist",
											strarrayPhone);

									smsIntent.putExtra("sms_body", message);
								}
								mContext.startActivity(smsIntent);
							} else {
								DialogUtils.showShortToast(mContext,
										"该用户没有登记电话号码");
							}
						}
					});
					// The popup width is half the first value from getWidthandHeight, so 1080
					// gives 540. Its height wraps the content, and the last argument makes the
					// popup focusable.
					int[] screenwith = SavePath
							.getWidthandHeight((Activity) mContext);
					final PopupWindow popupWindow = new PopupWindow(contentView,
							screenwith[0] / 2,
							LayoutParams.WRAP_CONTENT, true);
					popupWindow.setTouchable(true);
					popupWindow
							.setTouchInterceptor(new View.OnTouchListener() {

								public boolean onTouch(View v, MotionEvent event) {

									// 如果点击了popupwindow的外部，popupwindow也会消失
									if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
										return false;
									}
									return false;
								}
							});
					popupWindow.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.background_card));
					popupWindow.showAsDropDown(anchorView);
					}
					return resualt;
				}
			});
		}

		return convertView;
	}
}
