/*
 * Base view for a chat row that shows a sender name, an avatar and a send time. Subclasses supply
 * the layout id and call initViewHolder and initView. Avatar taps go to the presenter, and the
 * person page opens when the presenter asks for it.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;

/**
 * 表示左侧和右侧的聊天视图的基类<br>
 * 
 */
public abstract class ItemChatView extends ItemView implements ItemChatViewContract.View {
	/**
	 * Must be set through setViewHolder before initViewHolder or any show or hide method, since
	 * all of them write into it.
	 */
	private ViewHolder mViewHolder;
	private ItemChatViewContract.Presenter mPresenter;

	public ItemChatView(Context context, int itemLayoutResId) {
		super(context, itemLayoutResId);

	}

	public void setViewHolder(ViewHolder viewHolder) {
		this.mViewHolder = viewHolder;
	}

	/**
	 * Finds the name, avatar and time views inside parent; any id missing from the row layout
	 * leaves its holder field null.
	 */
	protected void initViewHolder(View parent) {

		mViewHolder.userNameTextView = (TextView) parent.findViewById(R.id.tv_username);
		mViewHolder.userAvatorImageView = (ImageView) parent.findViewById(R.id.iv_user_avator);
		mViewHolder.msgTimeTextView = (TextView) parent.findViewById(R.id.tv_sendtime);
	}

	protected void initView() {
		// The presenter is read at tap time, so setPresenter may run after this call as long as it
		// runs before the first tap.
		mViewHolder.userAvatorImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPresenter.openUserInfoPage();
			}
		});
	}

	@Override
	public void setPresenter(ItemViewContract.Presenter presenter) {

		// Requires a chat presenter; any other presenter throws a ClassCastException.
		mPresenter = (ItemChatViewContract.Presenter) presenter;
	}

	@Override
	public void setUserAvator(Bitmap bitmap) {
		// A null bitmap, which the presenter sends on load failure, falls back to the default
		// person drawable.
		if (bitmap == null) {
			mViewHolder.userAvatorImageView.setImageResource(R.drawable.chat_person);
		} else {
			mViewHolder.userAvatorImageView.setImageBitmap(bitmap);
		}
	}

	public void showUserName(String name) {
		mViewHolder.userNameTextView.setVisibility(View.VISIBLE);
		mViewHolder.userNameTextView.setText(name);
	}

	public void hiddenUserName() {
		mViewHolder.userNameTextView.setVisibility(View.GONE);
		// Unlike hiddenChatTime, this also clears the text.
		mViewHolder.userNameTextView.setText("");
	}

	public void showChatTime(String time) {
		mViewHolder.msgTimeTextView.setVisibility(View.VISIBLE);
		mViewHolder.msgTimeTextView.setText(time);
	}

	public void hiddenChatTime() {
		mViewHolder.msgTimeTextView.setVisibility(View.GONE);
	}

	@Override
	public void showUserInfo(IM_Friend friend) {
		// Opens InfoPerson with the "friend" extra and the type "other_chat"; friend is whatever
		// the presenter's cache lookup returned, null included.
		Intent intent1 = new Intent(mContext, InfoPerson.class);

		intent1.putExtra("friend", friend);
		intent1.putExtra("type", "other_chat");
		mContext.startActivity(intent1);
	}

	public static class ViewHolder  {
		public TextView userNameTextView;
		public ImageView userAvatorImageView;
		public TextView msgTimeTextView;
	}
}
