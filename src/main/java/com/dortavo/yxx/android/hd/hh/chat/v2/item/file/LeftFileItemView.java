/*
 * Incoming chat file row: inflates the left file layout and reuses the shared file-row holder and
 * setup from FileItemView unchanged.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file;

import android.content.Context;

import com.dortavo.im.android.R;

public class LeftFileItemView extends FileItemView implements FileItemViewContract.LeftView {

    private ViewHolder mViewHolder;


    public LeftFileItemView(Context context) {
        super(context, R.layout.chat_item_msg_file_left);
        // The holder is set before initViewHolder runs, so this class and FileItemView fill the
        // same instance.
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

    public static class ViewHolder extends FileItemView.ViewHolder {

    }
}
