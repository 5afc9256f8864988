/*
 * Web-page activity base that adds itself to the shared static activity list on creation.
 */
package com.dortavo.yxx.android.application;

import android.os.Bundle;

import eb.android.view.WebActivity;

public class BaseWebActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMApplication.getInstance().addActivity(this);
	}
}
