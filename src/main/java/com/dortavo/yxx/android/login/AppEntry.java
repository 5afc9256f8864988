/*
 * Launch screen that shows the auto-login layout, then reads a boolean kept in the private
 * FirstLogin preferences. On the first launch it opens InitAppActivity, afterwards it opens
 * MyLoginActivity, and it closes itself either way.
 */
package com.dortavo.yxx.android.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.android.controls.basetop.EBBaseActivity;
import com.dortavo.yxx.android.R;

/**
 * 入口界面，首次启动进入初始化界面，否则进入登录界面
 */

public class AppEntry extends EBBaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initCreate() {
		super.initCreate();
		getAutoLogin();
		initData();
	}

	/**
	 * 免登录
	 */
	public void getAutoLogin() {
		setContentView(R.layout.auto_login);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void initData() {

		SharedPreferences pre = getSharedPreferences("FirstLogin",
				Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		String getb = FIRSTLOGIN_KEY;
		// Seeding the flag to true when it is absent makes a fresh install take the first-launch
		// branch below.
		if (!pre.contains(getb)) {
			editor.putBoolean(FIRSTLOGIN_KEY, true);
			editor.commit();
		}
		if (pre.getBoolean(FIRSTLOGIN_KEY, true)) {
			Intent it = new Intent(this, InitAppActivity.class);
			startActivity(it);
			// Clearing the flag right after starting the setup screen means every later launch
			// goes to login instead.
			editor.putBoolean(FIRSTLOGIN_KEY, false);
			editor.commit();
			finish();
		} else {
			Intent it = new Intent(this, MyLoginActivity.class);
			startActivity(it);
			finish();
		}

	}

	/**
	 * 判断是否为第一次登录
	 */
	public static final String FIRSTLOGIN_KEY = "firstLogin";
}
