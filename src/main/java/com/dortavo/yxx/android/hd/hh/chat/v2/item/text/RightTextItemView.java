/*
 * Right-hand text bubble for the user's own messages: adds a resend button to the shared text
 * bubble and exposes its visibility through the RightView contract. The constructor runs holder
 * setup, view lookup and listener wiring in that order. It then turns on text-colour changes, so
 * setContentTextColor takes effect for this side only.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightTextItemView extends TextItemView implements TextItemViewContract.RightView
{

	public RightTextItemView(Context context) {
		super(context, R.layout.chat_item_msg_text_right);
		this.setViewHolder(new ViewHolder());
		this.initViewHolder(mRootLayoutView);
		this.initView();
		setNeedChangeTextColor(true);
	}


	public void setViewHolder(RightTextItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
		this.mViewHolder.reSendBtn = (Button) parentView.findViewById(R.id.btn_resend);
	}

	@Override
	protected void initView() {
		super.initView();
		this.mViewHolder.reSendBtn.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View paramView) {
						// Uses the presenter stored by TextItemView.setPresenter, so a tap before
						// a presenter is set throws NullPointerException.
						mPresenter.resendMessage();
					}
				}
				);
		
		
	}

	@Override
	public void showResendButton()
	{
		this.mViewHolder.reSendBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenResendButton()
	{
		// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
		this.mViewHolder.reSendBtn.setVisibility(View.GONE);
	}

	public class ViewHolder extends TextItemView.ViewHolder
	{
		public Button reSendBtn;
	}

	public ViewHolder mViewHolder;

}
