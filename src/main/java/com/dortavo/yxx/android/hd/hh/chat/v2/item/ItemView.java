/*
 * Base for row views: the constructor inflates the given layout once, and getView returns that
 * same root view.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ItemView implements ItemViewContract.View {
	protected View mRootLayoutView;
	protected Context mContext;

	public ItemView(Context context, int resLayoutId) {
		mContext = context;
		// Inflated with no parent and left unattached; the caller places the returned view.
		mRootLayoutView = LayoutInflater.from(context).inflate(resLayoutId, null, false);
	}

	@Override
	public View getView() {
		return mRootLayoutView;
	}

	public static class ViewHolder {
	}
}
