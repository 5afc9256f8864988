/*
 * Activity base that adds each created screen to the application's shared activity list, which
 * exit() later finishes.
 */
package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);
	}
	public void initVideo(String url,boolean isStart){}
}
