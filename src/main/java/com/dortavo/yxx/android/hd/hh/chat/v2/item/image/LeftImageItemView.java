/*
 * Left-hand image chat item that inflates chat_item_msg_img_left and takes all of its behaviour
 * from ImageItemView, adding no fields to the shared view holder.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.content.Context;

import com.dortavo.im.android.R;

public class LeftImageItemView extends ImageItemView implements ImageItemViewContract.LeftView {

    private ViewHolder mViewHolder;

    public LeftImageItemView(Context context) {
        // The holder is set before initViewHolder fills it, and initView runs last, after its
        // views are found.
        super(context, R.layout.chat_item_msg_img_left);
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
    }

    @Override
    public void initView() {
        super.initView();
    }

    public static class ViewHolder extends ImageItemView.ViewHolder {

    }
}
