/*
 * Right-hand voice bubble for the user's own messages: adds a resend button whose taps go to the
 * presenter's resendVoiceMessage. The button's visibility is driven through the RightView
 * contract. The constructor, placed after the other members, follows the shared order of holder,
 * lookup, then listeners.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightVoiceItemView extends VoiceItemView implements VoiceItemViewContract.RightView
{
	public void setViewHolder(RightVoiceItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
		this.mViewHolder.resendButton = (Button) parentView.findViewById(R.id.btn_resend);
	}

	@Override
	public void initView() {
		super.initView();
		this.mViewHolder.resendButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View paramView) {
						// Uses the presenter stored by VoiceItemView.setPresenter, so a presenter
						// must be set before the button is tapped.
						mPresenter.resendVoiceMessage();
					}
				}
		);
	}

	@Override
	public void setVoiceContentViewUnable() {
		this.mViewHolder.chatVoiceContentTextView.setEnabled(false);
		// When disabled, the no-voice drawable goes on the left; when enabled, the playing
		// drawable goes on the right, mirroring the left bubble.
		this.mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0,0,0);
	}

	@Override
	public void setVoiceContentViewEnable()
	{
		this.mViewHolder.chatVoiceContentTextView.setEnabled(true);
		this.mViewHolder.chatVoiceContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.chatto_voice_playing_f3, 0);
	}

	@Override
	public void showResendButton() {
		mViewHolder.resendButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenResendButton() {
		mViewHolder.resendButton.setVisibility(View.GONE);
	}

	public ViewHolder mViewHolder;

	public RightVoiceItemView(Context context) {
		super(context, R.layout.chat_item_msg_voice_right);
		this.setViewHolder(new RightVoiceItemView.ViewHolder());
		this.initViewHolder(mRootLayoutView);
		this.initView();

	}


	public class ViewHolder extends VoiceItemView.ViewHolder
	{
		/**
		 * Private, yet the outer class can reach it because it is a member of a nested class.
		 */
		private Button resendButton;
 	}

}
