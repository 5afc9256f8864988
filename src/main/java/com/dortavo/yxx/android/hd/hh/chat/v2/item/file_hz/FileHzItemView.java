/*
 * Shows a chat item whose only content is a file download tip. The constructor lets ItemView
 * inflate chat_item_msg_file_hz, then creates the holder and looks up the tip TextView. The
 * presenter later pushes the text through setDownloadFileTipText.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file_hz;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;

public class FileHzItemView extends ItemView implements FileHzItemViewContract.View {
	private FileHzItemViewContract.Presenter mPresenter;
	private ViewHolder mViewHolder;

	public FileHzItemView(Context context) {
		super(context, R.layout.chat_item_msg_file_hz);
		setViewHolder(new ViewHolder());
		// This call must follow setViewHolder, because initViewHolder writes into mViewHolder.
		// mRootLayoutView is the root inflated by the ItemView constructor.
		initViewHolder(mRootLayoutView);
	}

	public void setViewHolder(ViewHolder viewHolder) {
		this.mViewHolder = viewHolder;
	}

	public void initView() {
	}

	protected void initViewHolder(View parentView) {
		mViewHolder.fileDowndloadTipTextView = (TextView) parentView.findViewById(R.id.tv_file_hz_content);
	}

	@Override
	public void setPresenter(ItemViewContract.Presenter presenter) {
		this.mPresenter = (FileHzItemViewContract.Presenter) presenter;
	}

	@Override
	public void setDownloadFileTipText(String tipText) {
		mViewHolder.fileDowndloadTipTextView.setText(tipText);
	}

	public class ViewHolder {
		public TextView fileDowndloadTipTextView;
	}
}
