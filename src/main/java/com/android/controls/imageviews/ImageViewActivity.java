/*
 * Reads the path list and the start choice from the intent, then builds the screen in code: a
 * black FrameLayout holding a full-size ViewPager with a white counter at top center. The adapter
 * creates each page's ImageView and bitmap only when the pager asks for that position. A page
 * listener keeps the counter in step with the current page.
 */
package com.android.controls.imageviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

import java.util.ArrayList;

import eb.android.utils.PictureUtils;

/**
 * 全屏查看本地图片，可左右滑动、缩放。
 * extras：imgTotalNumPath(全部图片路径)、path(要先显示的图片)、position(path 不在列表中时的起始序号)。
 */
public class ImageViewActivity extends Activity {
	private ArrayList<String> paths;
	private TextView tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paths = getIntent().getStringArrayListExtra("imgTotalNumPath");
		String path = getIntent().getStringExtra("path");
		if (paths == null)
			paths = new ArrayList<String>();
		// A single path with no list becomes a one-page viewer.
		if (paths.isEmpty() && path != null)
			paths.add(path);
		// The position extra is used only when path is missing or not in the list, and it is
		// clamped to the list. For example, with 3 paths and position 5, min(2, 5) = 2 and max(0,
		// 2) = 2. An empty list gives min(-1, 0) = -1, which is raised to 0.
		int start = path == null ? -1 : paths.indexOf(path);
		if (start < 0)
			start = Math.max(0, Math.min(paths.size() - 1, getIntent().getIntExtra("position", 0)));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvIndex = new TextView(this);
		tvIndex.setTextColor(Color.WHITE);
		// 12 dp converted by hand, for example 24 px at density 2.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tvIndex.setPadding(pad, pad, pad, pad);
		root.addView(tvIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImageViewActivity.this);
				String p = paths.get(position);
				// Each page's bitmap is produced when the page is instantiated, by passing
				// getSmallBitmap's result with the 480 and 800 values through rotaingImageView
				// together with readPictureDegree's value.
				Bitmap bm = PictureUtils.rotaingImageView(PictureUtils.readPictureDegree(p),
						PictureUtils.getSmallBitmap(p, 480, 800));
				iv.setImageBitmap(bm);
				new PhotoViewAttacher(iv);
				container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Jumps without animation. showIndex is also called directly because no page change is
		// reported when start is already 0.
		pager.setCurrentItem(start, false);
		showIndex(start);
	}

	private void showIndex(int position) {
		// The counter is 1-based, so position 0 of 3 shows "1 / 3". An empty list shows nothing.
		tvIndex.setText(paths.isEmpty() ? "" : (position + 1) + " / " + paths.size());
	}
}
