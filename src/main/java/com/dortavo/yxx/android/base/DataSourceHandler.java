/*
 * Hands the result of an asynchronous data operation back to a DataSourceCallBack on the thread
 * that built this handler, because the implicit Handler() constructor binds to that thread's
 * Looper. Worker code calls postSuccessRunnable or postFailRunnable. Each one queues a Runnable
 * that later calls onSuccess or onFail on the handler's thread.
 */
package com.dortavo.yxx.android.base;

import android.os.Handler;

/**
 * 异步操作统一回调的操作实现类。在异步操作完成后通过该类完成异步操作后的回调。
 */

public class DataSourceHandler<T> extends Handler {

    private DataSourceCallBack<T> mCallBack;
    private OnCallBackListener<T> mCallBackListener;

    public DataSourceHandler(DataSourceCallBack<T> callBack){
        this.mCallBack = callBack;
    }

    public DataSourceHandler(DataSourceCallBack<T> callBack, OnCallBackListener<T> callBackListener){
        this.mCallBack = callBack;
        this.mCallBackListener = callBackListener;
    }

    public void postSuccessRunnable(final T data){
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onSuccess(data);
            }
        });
    }

    public void postFailRunnable(final Exception e){
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFail(e);
            }
        });
    }

    /**
     * 程序启动状态监听接口回调。
     */
    public interface OnCallBackListener<T>{

        /**
         * 程序状态启动成功后调用。
         * @param data 传递的数据
          */
        void onStart(T data);

    }
}
