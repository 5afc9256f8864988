/*
 * Shows a fixed introduction text, built around the app name string, in a scroll view under the
 * shared custom title bar. The title bar's back button acts as Back.
 */
package com.dortavo.yxx.android.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

/**
 * 软件介绍（关于 → 软件介绍）
 */
public class AppIntroduceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. setFeatureInt after it installs xy_top, whose views are
		// then looked up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		String app = getString(R.string.app_name);
		TextView tv = new TextView(this);
		// 16 dp in pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setLineSpacing(0, 1.3f);
		tv.setText(app + "是面向学校、教师、学生和家长的移动平台。\n\n"
				+ "首页：学校开通的各类应用，一个账号直接使用。\n"
				+ "互动：通知公告及时送达；与好友、群组和讨论组收发文字、语音、图片和文件。\n"
				+ "设置：头像、密码、清理缓存、检查更新和安全退出。");
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		((TextView) findViewById(R.id.xsjz_center)).setText("软件介绍");
		((ImageButton) findViewById(R.id.xsjz_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
