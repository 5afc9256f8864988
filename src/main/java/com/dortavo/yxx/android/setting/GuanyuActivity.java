/*
 * Shows the About screen: the app name with its version, the company name and a logo whose side is
 * a quarter of the screen width. Two rows act as buttons. One opens the introduction screen, and
 * the other runs UpdateManager's check, which shows a toast if no update is taken. onCreate must
 * call initData before initViewData, because initViewData reads the width and version text that
 * initData fills in.
 */
package com.dortavo.yxx.android.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.UpdateManager;

/**
 * 关于页面：版本信息、软件介绍、检查更新
 */
public class GuanyuActivity extends BaseActivity {
	protected LinearLayout layoutRjjs, layoutJcgx;
	private TextView tvBbxx, tvBqgs;
	private ImageView imgLogo;
	private String Bbhxx;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 让自定义标题有效
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.guanyu);
		// The custom title layout is set after setContentView. This relies on the feature having
		// been requested before it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		// This fills width and Bbhxx, which initViewData uses later, so the two calls must stay in
		// this order.
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// Element 0 of the returned array is used as the screen width in pixels.
		width = AppMethod.getWidthandHeight(this)[0];
		Bbhxx = getVersion();
	}

	protected void initView() {
		layoutRjjs = (LinearLayout) findViewById(R.id.layout_guanyu_rjjs);
		layoutJcgx = (LinearLayout) findViewById(R.id.layout_guanyu_jcgx);
		tvBbxx = (TextView) findViewById(R.id.tv_guanyu_bb);
		tvBqgs = (TextView) findViewById(R.id.tv_guanyu_bqgs);
		imgLogo = (ImageView) findViewById(R.id.img_guanyu_logo);
		TextView edTitle=(TextView)findViewById(R.id.xsjz_center);
    	// The title reads 关于 followed by the app name.
    	edTitle.setText("关于"+getString(R.string.app_name));
    	ImageButton btBack=(ImageButton)findViewById(R.id.xsjz_back);
    	btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuanyuActivity.this.onBackPressed();
			}
		});
	}

	private void initViewData() {
		tvBbxx.setText(Bbhxx);
		tvBqgs.setText(getString(R.string.company_name));
		// The logo is a square a quarter of the screen wide: for example, a width of 1080 gives a
		// 270 by 270 image view.
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(width / 4, width / 4);
		imgLogo.setLayoutParams(imgvwDimens);
		setAppLogo(imgLogo);
	}

	/**
	 * 设置Logo
	 */
	public void setAppLogo(ImageView iv) {
			// The logo resource is decoded into a fresh bitmap on every call.
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
			iv.setImageBitmap(bitmap);
		
	}

	/**
	 * 软件介绍
	 */
	public void goTorjjs() {
		Intent intent = new Intent(this, AppIntroduceActivity.class);
		startActivity(intent);
	}

	private void initListener() {
		layoutRjjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTorjjs();
			}
		});
		layoutJcgx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DialogAction dialogAction = new DialogAction() {
					@Override
					public boolean action() {
						// This callback shows a toast for the case where no new version is found
						// or the update is cancelled, and it returns true.
						DialogUtils.showShortToast(GuanyuActivity.this, "没有检测到新版本或者更新已被取消");
						return true;
					}
				};
				// The check shows the progress drawable and runs dialogAction when it ends without
				// an update.
				UpdateManager.check(GuanyuActivity.this, dialogAction, R.drawable.progress_bar_loading);
			}
		});
	}

	/**
	 * 获取当前版本号（应用名加版本名）
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			// The name is joined to the version: an app name plus version "1.0" gives the name
			// followed by "V1.0".
			versionName = getString(R.string.app_name) + 
					"V" + versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the package info can't be read, a fixed resource string is shown instead of the
			// version.
			versionName = getString(R.string.can_not_find_version_name);
		}
		return versionName;
	}

}
