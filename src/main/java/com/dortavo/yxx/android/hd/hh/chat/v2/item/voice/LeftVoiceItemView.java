/*
 * Left-hand voice bubble: inflates the left voice layout and takes the content, duration and
 * reload views from VoiceItemView. It only decides how the content view looks when playback is
 * enabled or disabled. Construction sets the holder, fills it from the root, then attaches
 * listeners, in that order.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import android.content.Context;
import android.view.View;

import com.dortavo.im.android.R;

public class LeftVoiceItemView extends VoiceItemView
{
	private VoiceItemViewContract.Presenter mPresenter;

	public LeftVoiceItemView(Context context) {
		super(context, R.layout.chat_item_msg_voice_left);
		this.setViewHolder(new LeftVoiceItemView.ViewHolder());
		this.initViewHolder(mRootLayoutView);
		this.initView();
	}

	public void setViewHolder(LeftVoiceItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
	}

	@Override
	public void initView() 
	{
		super.initView();
	}

	public void setPresenter(VoiceItemViewContract.Presenter presenter) 
	{
		super.setPresenter(presenter);
		// Keeps a typed presenter reference of its own alongside the one VoiceItemView stores.
		this.mPresenter = presenter;
	}


	@Override
	public void setVoiceContentViewUnable()
	{
		// A disabled view delivers no clicks, so the playSound listener from VoiceItemView stops
		// firing until the view is enabled again.
		this.mViewHolder.chatVoiceContentTextView.setEnabled(false);
		this.mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0,0,0);
	}

	@Override
	public void setVoiceContentViewEnable()
	{
		this.mViewHolder.chatVoiceContentTextView.setEnabled(true);
		this.mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_left, 0,0,0);
	}

	public ViewHolder mViewHolder;



	public class ViewHolder extends VoiceItemView.ViewHolder
	{
		
	}
}
