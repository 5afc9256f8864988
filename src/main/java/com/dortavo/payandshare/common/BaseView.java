/*
 * Generic view contract through which a presenter of type T is injected.
 */
package com.dortavo.payandshare.common;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
