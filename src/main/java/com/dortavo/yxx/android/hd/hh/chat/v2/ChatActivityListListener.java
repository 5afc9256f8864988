/*
 * Callbacks that let list logic refresh the chat list, clear the input, show toasts and end a list
 * refresh.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

public interface ChatActivityListListener {
	public void notifyDataSetChanged();

	public void cleanEdittext();

	public void showToast(String msg);

	public void onCompleteRefreshListview();
}
