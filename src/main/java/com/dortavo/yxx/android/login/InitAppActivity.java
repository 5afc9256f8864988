/*
 * Shows a first-run intro as a ViewPager over the PAGES table, with a skip button laid over the
 * top right. Both skip and the start button on the last page go through gotoLogin. Each page is
 * built in code from one PAGES row, and the page count is the table length, so adding a row adds a
 * page.
 */
package com.dortavo.yxx.android.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 首次启动的引导页：左右滑动的介绍页，最后一页“立即体验”（或任意页“跳过”）进入登录界面。
 * AppEntry 在启动本界面后已经结束，所以这里必须自己打开 MyLoginActivity。
 */
public class InitAppActivity extends Activity {

	/**
	 * Each row is {title, description}, and row order is page order.
	 */
	private static final String[][] PAGES = {
			{ "通知公告", "学校通知、成绩和任务及时送达" },
			{ "家校互动", "好友、群组和讨论组随时沟通" },
			{ "一站应用", "一个账号，使用学校的各类应用" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.WHITE);
		ViewPager pager = new ViewPager(this);
		// The pager is built in code without an XML id. generateViewId gives it a unique id so its
		// state can be saved and restored.
		pager.setId(View.generateViewId());
		pager.setAdapter(new IntroAdapter());
		root.addView(pager);
		Button btnSkip = new Button(this);
		btnSkip.setText("跳过");
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});
		root.addView(btnSkip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}

	/**
	 * Finishing after starting login removes this screen from the back stack, so Back from login
	 * does not return to the intro.
	 */
	private void gotoLogin() {
		startActivity(new Intent(this, MyLoginActivity.class));
		finish();
	}

	class IntroAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = new LinearLayout(InitAppActivity.this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			ImageView logo = new ImageView(InitAppActivity.this);
			logo.setImageResource(R.drawable.app_logo);
			page.addView(logo);
			TextView title = new TextView(InitAppActivity.this);
			title.setText(PAGES[position][0]);
			title.setTextSize(24);
			title.setGravity(Gravity.CENTER);
			page.addView(title);
			TextView desc = new TextView(InitAppActivity.this);
			desc.setText(PAGES[position][1]);
			desc.setGravity(Gravity.CENTER);
			page.addView(desc);
			TextView dots = new TextView(InitAppActivity.this);
			// Page counter: for example, position 1 of three rows shows "2 / 3".
			dots.setText((position + 1) + " / " + PAGES.length);
			dots.setGravity(Gravity.CENTER);
			page.addView(dots);
			// Only the last page, index PAGES.length - 1, gets the start button.
			if (position == PAGES.length - 1) {
				Button start = new Button(InitAppActivity.this);
				start.setText("立即体验");
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoLogin();
					}
				});
				page.addView(start);
			}
			// The page is both added and returned as the key. isViewFromObject compares the two by
			// identity, and destroyItem removes that same object.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
