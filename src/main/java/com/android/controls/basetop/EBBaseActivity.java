package com.android.controls.basetop;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基础 Activity：onCreate 之后调用 initCreate()，子类在 initCreate 中建立界面。
 */
public class EBBaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCreate();
	}

	/** 界面初始化钩子，子类覆盖并调用 super。 */
	protected void initCreate() {
	}
}
