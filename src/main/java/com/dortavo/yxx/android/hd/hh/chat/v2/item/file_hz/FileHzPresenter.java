/*
 * Drives the file tip item: refreshView reads the entity's description and passes it unchanged to
 * the view as the download tip text, while start does nothing.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file_hz;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

public class FileHzPresenter extends ItemViewPresenter implements FileHzItemViewContract.Presenter{
	private FileHzItemViewContract.View mView;

	public FileHzPresenter(ItemViewContract.View itemView) {
		super(itemView);
		// The cast requires the view to implement FileHzItemViewContract.View; any other view
		// throws ClassCastException here.
		this.mView = (FileHzItemViewContract.View)itemView;
	}

	@Override
	public void start() {

	}
	
	@Override
	public void refreshView(ChatMsgEntityVO entity) {
		String fileDownloadTip = entity.getDesc();
		this.mView.setDownloadFileTipText(fileDownloadTip);
	}
}
