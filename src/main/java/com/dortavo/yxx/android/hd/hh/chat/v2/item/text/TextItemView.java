/*
 * Base text bubble shared by both sides: finds the content TextView in the inflated row and shows
 * message text with bracketed smiley codes replaced by images. A long press on the text opens a
 * CusTextView popup. Subclasses pass their layout, install a holder through setViewHolder, then
 * call initViewHolder and initView. The holder field is private here, so each level keeps its own
 * typed reference to the same holder object.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;

public class TextItemView extends ItemChatView implements TextItemViewContract.View
{

	public TextItemView(Context context, int itemLayoutResId) {
		super(context, itemLayoutResId);
	}

	public void setViewHolder(TextItemView.ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = (ViewHolder) viewHolder;
	}

	@Override
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
		this.mViewHolder.chatContentTextView = (TextView) parentView.findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void initView() {
		super.initView();
		this.mViewHolder.chatContentTextView.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View paramView) {
						// Recolours the text to the theme colour before showing the popup below
						// it. Returning false reports the long press as not consumed.
						CusTextView cus = new CusTextView(mContext, mViewHolder.chatContentTextView);
						mViewHolder.chatContentTextView.setTextColor(mContext.getResources().getColor(R.color.cus_bg_theme));
						PopupWindow mPopupWindow = cus.getPopupWindowsInstance();
						mPopupWindow.showAsDropDown(mViewHolder.chatContentTextView);
						return false;
					}
				}
				);
	}
	
	
	@Override
	public void setPresenter(ItemViewContract.Presenter presenter) 
	{
		super.setPresenter(presenter);
		this.mPresenter = (TextItemViewContract.Presenter)presenter;
		
	}
	
	
	@Override
	public void showChatTextMessage(String desc){

		// Only the presence of both brackets is checked, not their order or pairing. "hi [smile]"
		// and "a]b[" both take the smiley branch, which leaves the text colour unchanged, while
		// "hi" takes the plain branch.
		if (desc.contains("[") && desc.contains("]")) {
			String[] texts = this.mContext.getResources().getStringArray(R.array.default_smiley_texts5);
			this.mViewHolder.chatContentTextView.setText(Expressions.replace(this.mContext, desc,
					texts, Expressions.DEFAULT_SMILEY_RES_IDS5));
			this.mViewHolder.chatContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			// Plain text is reset to black first. The white override below applies only when the
			// package name matches and needChangeTextColor is true, so left bubbles stay black.
			this.mViewHolder.chatContentTextView.setTextColor(Color.BLACK);
			if (mContext.getPackageName().equals(
					"com.dortavo.oa")) {
				setContentTextColor(Color.WHITE);// 用oa时设置字体颜色为白色
			}
			this.mViewHolder.chatContentTextView.setText(desc);
			this.mViewHolder.chatContentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * 设置聊天内容显示的颜色
	 * 
	 * @param color
	 */
    public void setContentTextColor(int color) {
        // The flag lets the shared plain-text path ask for a colour while only views that opted
        // in, such as the right bubble, actually change.
        if(needChangeTextColor){
        	mViewHolder.chatContentTextView.setTextColor(color);
        }
    }

	public void setNeedChangeTextColor(boolean needChangeTextColor) {
		this.needChangeTextColor = needChangeTextColor;
	}


	private ViewHolder mViewHolder;

	/**
	 * 控制是否修改文字颜色
	 */
	private boolean needChangeTextColor;

	public static class ViewHolder extends ItemChatView.ViewHolder
	{
		public TextView chatContentTextView;
 		
	}

	protected TextItemViewContract.Presenter mPresenter;

}
