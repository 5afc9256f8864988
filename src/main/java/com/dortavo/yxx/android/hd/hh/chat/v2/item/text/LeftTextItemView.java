/*
 * Left-hand text bubble: inflates the left text layout and leaves content lookup, the long-press
 * popup and text display to TextItemView. The constructor installs the holder, fills it from the
 * inflated root, then attaches listeners, in that order, because each step reads what the one
 * before stored.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import android.content.Context;
import android.view.View;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewContract;

public class LeftTextItemView extends TextItemView implements TextItemViewContract.View
{

	private TextItemViewContract.Presenter mPresenter;

	public LeftTextItemView(Context context) {
		super(context, R.layout.chat_item_msg_text_left);
		this.setViewHolder(new ViewHolder());
		this.initViewHolder(mRootLayoutView);
		this.initView();
	}

	public void setViewHolder(LeftTextItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
	}

	@Override
	protected void initView() {
		super.initView();
	}

	/**
	 * Keeps its own typed presenter reference next to the one the superclass stores. The cast
	 * throws ClassCastException for any other presenter type.
	 */
	public void setPresenter(ItemChatViewContract.Presenter presenter) {
		super.setPresenter(presenter);
		this.mPresenter = (TextItemViewContract.Presenter) presenter;
	}

	public class ViewHolder extends TextItemView.ViewHolder
	{
 		
	}

	public ViewHolder mViewHolder;
	
}
