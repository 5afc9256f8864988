/*
 * Static exit helper that ignores its Context and shuts the app down through the application
 * singleton's exit method.
 */
package com.dortavo.yxx.android.main;

import android.content.Context;

import com.dortavo.yxx.android.application.ZnpcApplication;

public class CloseActivity_base extends CloseActivity {
	/**
	 * 安全退出
	 */
	public static void exitClient(Context ctx) {
		// 退出程序
		ZnpcApplication.getInstance().exit();
	}
}
