/*
 * Activity base that gives layouts a title bar. setContentView(int) first inflates the layout just
 * to test it for tv_top_title. If found, the layout is used as is; if not, it goes below a
 * FrameLayout holding the top layout, inside a vertical LinearLayout. Both overloads reset flTitle
 * and end in bindTitle, which looks up the three title views. The fields are public so subclasses
 * can set title text or show btnOk after calling setContentView.
 */
package com.android.controls.basetop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 带标题栏(layout top: tv_top_title / ib_top_back / btn_top_ok)的 Activity。
 * <p>
 * onCreate 不设置任何界面，因此子类仍可在 super.onCreate 之后 requestWindowFeature。
 * 子类 setContentView(layout) 时：布局里没有 tv_top_title 就在内容上方加上 top 标题栏(放在 flTitle 中)；
 * 已经 include 了 top 的布局直接使用其中的视图。随后绑定 tvTitle、btnBack(默认 finish())、btnOk(默认隐藏)。
 * setContentView(View) 不加标题栏(例如全屏相机)，只绑定已有的标题视图。
 */
public class BaseTopActivity extends Activity {
	public TextView tvTitle;
	public Button btnBack;
	public Button btnOk;
	/** 标题栏容器 */
	public View flTitle;

	@Override
	public void setContentView(int layoutResID) {
		// Cleared so that a bar from an earlier call is never reported for the new content.
		flTitle = null;
		// The layout is inflated with no parent, so its root's own layout_ attributes are not
		// applied. It receives LinearLayout params below when it is wrapped.
		View content = LayoutInflater.from(this).inflate(layoutResID, null, false);
		if (content.findViewById(R.id.tv_top_title) != null) {
			super.setContentView(content);
		} else {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			FrameLayout bar = new FrameLayout(this);
			LayoutInflater.from(this).inflate(R.layout.top, bar, true);
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Height 0 with weight 1 makes the content fill all space left below the bar.
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			super.setContentView(root);
			flTitle = bar;
		}
		bindTitle();
	}

	@Override
	public void setContentView(View view) {
		flTitle = null;
		super.setContentView(view);
		bindTitle();
	}

	private void bindTitle() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		// Without a title view, binding stops here. flTitle stays null, and no back handler or
		// OK-button hiding is applied, even if those buttons exist.
		if (tvTitle == null)
			return;
		if (flTitle == null)
			flTitle = (View) tvTitle.getParent();
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (btnOk != null)
			btnOk.setVisibility(View.GONE);
	}
}
