package com.dortavo.yxx.android.base;

/**
 * 异步操作的统一回调管理类。实际应用中管理Model层异步操作的回调管理。
 */

public interface DataSourceCallBack<T> {

    /**
     * 操作成功。
     * @param data 需要回传的结果Data。
     */
    void onSuccess(T data);

    /**
     * 操作失败。
     * @param e 需要回传的失败原因。
     */
    void onFail(Exception e);
}
