/*
 * Result callback for a data source: a value of type T on success, or the exception on failure.
 */
package com.dortavo.payandshare.common;

public interface DataSourceCallBack<T> {

	void onSuccess(T obj);

	void onFail(Exception e);

}
