package com.dortavo.yxx.android.base;

/**
 * 基础的View接口，声明一个View最基础的功能，其他View继承自该类。
 */

public interface BaseView<T>
{

    /**
     * View与Presenter建立联系。
     * 在View与Presenter完成绑定的时候通过该方法将View对应的Presenter传过来，
     * 在View取CRUD等操作时与Model层通过Presenter进行信息交互。
     */
    void setPresenter(T presenter);
}
