/*
 * Declares a presenter contract with a single no-argument start hook.
 */
package com.dortavo.payandshare.common;

public interface BasePresenter {

    void start();

}
