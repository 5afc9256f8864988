/*
 * An Android Handler that hands data-source results to a DataSourceCallBack on this handler's
 * looper thread. It posts a Runnable that calls onSuccess or onFail. Either constructor may be
 * used, but both post methods need a non-null callback. The optional OnCallBackListener is only
 * stored.
 */
package com.dortavo.payandshare.common;

import android.os.Handler;

public class DataSourceHandler<T> extends Handler {

	private DataSourceCallBack<T> mCallBack;
	private OnCallBackListener<T> mCallBackListener;

	public DataSourceHandler(DataSourceCallBack<T> callBack) {
		this.mCallBack = callBack;
	}

	public DataSourceHandler(DataSourceCallBack<T> callBack, OnCallBackListener<T> callBackListener) {
		this.mCallBack = callBack;
		this.mCallBackListener = callBackListener;
	}

	public void postSuccessRunnable(final T obj) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onSuccess(obj);
			}
		});
	}

	public void postFailRunnable(final Exception e) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFail(e);
			}
		});
	}

	public interface OnCallBackListener<T> {
		public void onStart(T obj);
	}

}
