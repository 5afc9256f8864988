package com.dortavo.yxx.android.base;

/**
 * 基础的Presenter接口，声明了一个Presenter最基本的功能，其他Presenter继承自该类。
 */

public interface BasePresenter
{

    /**
     * View与Presenter建立联系。在Activity或Fragment中调用。
     */
    void start();
}
