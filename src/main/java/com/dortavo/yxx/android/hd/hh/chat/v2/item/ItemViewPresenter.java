/*
 * Base presenter that stores the row view passed to its constructor and returns it from getView.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

public abstract class ItemViewPresenter implements ItemViewContract.Presenter {
	private ItemViewContract.View mView;

	public ItemViewPresenter(ItemViewContract.View view) {

		mView = view;
	}

	@Override
	public ItemViewContract.View getView() {
		return mView;
	}

}
