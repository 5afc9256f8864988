/*
 * Declares the factory for the three IM service clients, plus hooks saying whether OA is supported
 * and how an Activity reacts to a push message.
 */
package com.dortavo.jsxx.imc.service;

import android.app.Activity;

import com.dortavo.jsxx.imc.PushMsg;

import java.util.Map;

public interface AppProvider {
	
	IMCQunService createIMCQunService();
	
	IMCService createIMCService();
	
	IMCIconService createIMCIconService();

	/**
	 * 是否支持OA功能
	 * @return
	 */
	boolean supportOA();
	
	Map<String,Object> getPushAction(Activity con,PushMsg pm);
	
	int getPushSysAction(Activity con,PushMsg pm);
}
