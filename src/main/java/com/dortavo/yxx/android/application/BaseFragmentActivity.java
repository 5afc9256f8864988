/*
 * FragmentActivity base that adds each created screen to the application's shared activity list,
 * which exit() walks to finish screens. Its initVideo does nothing unless a subclass overrides it.
 */
package com.dortavo.yxx.android.application;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZnpcApplication.getInstance().addActivity(this);

	}
	public void initVideo(String url,boolean isStart){}
}
