/*
 * Pages through a JSON array of images. One item view is created per position the first time it is
 * shown and kept in a sparse array keyed by position; later displays reuse it and reload its
 * bitmap, which destroyItem recycled when the page left.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * 看大图的翻页：每页一个 ShowImgViewPagerItemView（数据为 pages 中同位置的 JSON 对象）。
 * 移出的页面释放位图，再次显示时重新加载。
 */
public class ShowImgViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final JSONArray pages;
	/**
	 * Entries are never removed, so every page once shown keeps its view object even while off
	 * screen.
	 */
	private final SparseArray<ShowImgViewPagerItemView> views = new SparseArray<ShowImgViewPagerItemView>();

	/** currentPath 为打开时的图片（调用方据此设置当前页） */
	public ShowImgViewPagerAdapter(Context context, JSONArray pages, String currentPath) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity check matches a page to its
		// view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ShowImgViewPagerItemView item = views.get(position);
		if (item == null) {
			item = new ShowImgViewPagerItemView(context);
			// optJSONObject gives null when the slot is missing or not an object, so the item view
			// then receives null.
			item.setData(pages.optJSONObject(position));
			views.put(position, item);
		} else {
			item.reload();
		}
		// Added in both branches, because destroyItem removed the view from the container.
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ShowImgViewPagerItemView item = (ShowImgViewPagerItemView) object;
		container.removeView(item);
		item.recycle();
	}
}
