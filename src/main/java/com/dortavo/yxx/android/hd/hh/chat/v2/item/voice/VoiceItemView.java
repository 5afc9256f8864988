/*
 * Abstract base for voice bubbles: looks up the content, duration and reload views in the inflated
 * row and sends taps on the content view to the presenter's playSound. It also exposes the
 * duration text and reload-button visibility. Subclasses supply the layout and the enabled and
 * disabled look of the content view. They must call setViewHolder before initViewHolder and
 * initView.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;

public abstract class VoiceItemView extends ItemChatView implements VoiceItemViewContract.View
{

	public VoiceItemView(Context context, int itemLayoutResId) {
		super(context, itemLayoutResId);
	}

 	public void setViewHolder(VoiceItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = (ViewHolder) viewHolder;
	}

	@Override
 	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
		// All three lookups write into the holder installed by setViewHolder, so a missing holder
		// throws NullPointerException here.
		this.mViewHolder.chatVoiceContentTextView = (TextView) parentView.findViewById(R.id.tv_chatcontent);
		this.mViewHolder.chatVoiceTime = (TextView) parentView.findViewById(R.id.tv_time);
		this.mViewHolder.reloadButton = (Button) parentView.findViewById(R.id.btn_reload);

	}

	@Override
	protected void initView()
	{
		super.initView();
		this.mViewHolder.chatVoiceContentTextView.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View paramView)
					{
						mPresenter.playSound();
					}
				}
				);
	}


	@Override
	public void setPresenter(ItemViewContract.Presenter presenter)
	{
		super.setPresenter(presenter);
		this.mPresenter = (VoiceItemViewContract.Presenter)presenter;
 	}
 

	@Override
	public void setVoiceTime(int voiceTime)
	{
		// Appends a double quote as the seconds mark: 12 is shown as 12".
		this.mViewHolder.chatVoiceTime.setText(voiceTime + "\"");
	}

	@Override
	public void showReloadButton()
	{
		this.mViewHolder.reloadButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenReloadButton()
	{
		// Only visibility changes here; this class sets no click handling for the reload button.
		this.mViewHolder.reloadButton.setVisibility(View.GONE);
	}



	protected VoiceItemViewContract.Presenter mPresenter;
	private ViewHolder mViewHolder;

	public static class ViewHolder extends ItemChatView.ViewHolder
	{
		public TextView chatVoiceContentTextView;
		public TextView chatVoiceTime;
		public Button reloadButton;
  	}



}
