/*
 * Outgoing chat file row: inflates the right file layout, adds a resend button to the shared
 * holder, and shows upload state as fixed tip texts in the holder's file tip view.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dortavo.im.android.R;

public class RightFileItemView extends FileItemView implements FileItemViewContract.RightView {

    private ViewHolder mViewHolder;

    public RightFileItemView(Context context) {
        super(context, R.layout.chat_item_msg_file_right);
        // Order matters: the holder must be set before initViewHolder looks up btn_resend, and
        // that lookup must precede initView, which attaches the click listener to it.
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
        mViewHolder.resendButton = (Button) mRootLayoutView.findViewById(R.id.btn_resend);
    }

    @Override
    public void initView() {
        super.initView();
        mViewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend click goes to the presenter's resendMessage, which resets the status
                // and re-renders this row.
                mPresenter.resendMessage();
            }
        });
    }

    public static class ViewHolder extends FileItemView.ViewHolder {
        public Button resendButton;
    }


    @Override
    public void hiddenResendButton() {
        mViewHolder.resendButton.setVisibility(View.GONE);
    }

    @Override
    public void showResendButton() {
        mViewHolder.resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUploadFail() {
        // The three upload methods share fileTipTextView, so each call replaces the text left by
        // the previous one.
        mViewHolder.fileTipTextView.setText("上传失败");
    }

    @Override
    public void showUploadSuccess() {
        mViewHolder.fileTipTextView.setText("上传成功");
    }

    @Override
    public void showUploading() {
        mViewHolder.fileTipTextView.setText("上传中");
    }
}
