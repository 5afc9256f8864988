/*
 * Abstract base screen that puts a custom title bar (layout top) over the fixed setting_layout
 * content. It then binds the bar's title, back and OK views into public fields and sets them up:
 * the title text is fixed, OK is hidden, and back closes the activity.
 */
package com.dortavo.yxx.android.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

public abstract class BaseTopActivity extends BaseActivity{
	public TextView tvTitle; // 主题
	public Button btnBack; // 后退
	public Button btnOk; // 完成
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		// initView must run first, since initData dereferences the fields that initView fills.
		initView();
		initData();
	}
	private void initView() {
		this.tvTitle = (TextView) findViewById(R.id.tv_top_title);
		this.btnBack = (Button) findViewById(R.id.ib_top_back);
		this.btnOk = (Button) findViewById(R.id.btn_top_ok);
	}
	private void initData()  {
            tvTitle.setText("设置");
          btnOk.setVisibility(View.GONE);
        //退出方法
        btnBack.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                  finish();
              }
        });
    }
	
}
