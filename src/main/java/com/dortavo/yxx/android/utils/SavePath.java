/*
 * Thin helpers: two forward to AppMethod, and the third reads the per-user default child name from
 * AppMethod.SP preferences.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Context;

import eb.client.LoginUser;

public class SavePath {
	/** 同 AppMethod.getCameraPath */
	public static String getCameraPath(Context c, String path) {
		return AppMethod.getCameraPath(c, path);
	}

	public static int[] getWidthandHeight(Activity a) {
		return AppMethod.getWidthandHeight(a);
	}

	/** 家长选中的默认孩子(MainActivity 写入 znpc_sp 的 用户id+"defaultChild")，未选时为第一个孩子 */
	public static String getDefaultChildName(Context c) {
		String name = c.getSharedPreferences(AppMethod.SP, Context.MODE_PRIVATE)
				.getString(LoginUser.getUserid() + "defaultChild", "");
		// An empty stored name falls back to the first child, and stays empty when there are no
		// children.
		if (name.length() == 0) {
			String[] childs = AppMethod.getChildsName();
			if (childs.length > 0)
				name = childs[0];
		}
		return name;
	}
}
