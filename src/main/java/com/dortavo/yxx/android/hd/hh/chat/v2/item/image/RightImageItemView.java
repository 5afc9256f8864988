/*
 * Right-hand image chat item that adds a resend button to ImageItemView. The constructor stores
 * the holder, fills it (including btn_resend), and then wires the button to the presenter's
 * resendImageMessage. The presenter toggles the button's visibility through showResendButton and
 * hiddenResendButton.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightImageItemView extends ImageItemView implements ImageItemViewContract.RightView {

    private ViewHolder mViewHolder;

    public RightImageItemView(Context context) {
        super(context, R.layout.chat_item_msg_img_right);
        setViewHolder(new ViewHolder());
        initViewHolder();
        initView();
    }

    public void setViewHolder(ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        this.mViewHolder = viewHolder;
    }

    public void initViewHolder() {
        super.initViewHolder(mRootLayoutView);
        // Must run before initView, which sets a click listener on this button.
        mViewHolder.resendButton = (Button) mRootLayoutView.findViewById(R.id.btn_resend);
    }

    @Override
    public void initView() {
        super.initView();
        mViewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resendImageMessage();
            }
        });

    }

    @Override
    public void hiddenResendButton() {
        // GONE, so the hidden button also gives up its layout space.
        mViewHolder.resendButton.setVisibility(View.GONE);
    }

    @Override
    public void showResendButton() {
        mViewHolder.resendButton.setVisibility(View.VISIBLE);
    }

    public static class ViewHolder extends ImageItemView.ViewHolder {

        public Button resendButton;
    }
}
