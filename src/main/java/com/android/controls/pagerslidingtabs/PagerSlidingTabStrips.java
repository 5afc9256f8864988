/*
 * Keeps a tab row in step with a ViewPager. setViewPager registers a page listener and builds the
 * tabs through notifyDataSetChanged. Scroll callbacks store currentPosition and currentOffset,
 * which onDraw uses to slide the indicator between neighbouring tabs. Page selection recolors the
 * tabs and scrolls the strip toward the chosen tab. notifyDataSetChanged reads pager, so it needs
 * setViewPager to have run first. shouldExpand chooses between equal-width tabs that fill the
 * strip and padded wrap-content tabs that may scroll.
 */
package com.android.controls.pagerslidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条：一个 LinearLayout(唯一的子视图)里放每页标题的 TextView，
 * 选中页的标签文字变色并在其下方画指示线；点击标签切换页面。
 */
public class PagerSlidingTabStrips extends HorizontalScrollView {
	private static final int COLOR_SELECTED = Color.parseColor("#2E9BE8");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private boolean shouldExpand;
	/**
	 * Page currently under the indicator's left edge, as reported by the pager.
	 */
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page.
	 */
	private float currentOffset;
	private final int indicatorHeight;
	private final int tabPadding;

	public PagerSlidingTabStrips(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrips(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to at least the strip's width; the weight-based expanded tabs
		// depend on this.
		setFillViewport(true);
		// Without this, the view skips onDraw and the indicator would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		float d = getResources().getDisplayMetrics().density;
		// For example, density 2.0 gives a 6 px indicator and 40 px of tab padding.
		indicatorHeight = (int) (3 * d);
		tabPadding = (int) (20 * d);
		paint.setColor(COLOR_SELECTED);
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Rebuilding waits until a pager is set because notifyDataSetChanged reads it.
		if (pager != null)
			notifyDataSetChanged();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		// Each call adds another listener; earlier ones are not removed.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentOffset = 0;
				updateTabStyles();
				View tab = tabsContainer.getChildAt(position);
				if (tab != null)
					smoothScrollTo(Math.max(0, tab.getLeft() - tabPadding), 0);
				invalidate();
			}
		});
		notifyDataSetChanged();
	}

	/** 按适配器的页标题重建标签 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Removes all tabs, then adds one TextView per page, in page order. A null title shows as
		// empty text.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting the tab's page with the one-argument setCurrentItem, which
					// animates the change.
					pager.setCurrentItem(position);
				}
			});
			// Expanded tabs use width 0 with weight 1 and so share the width equally. Otherwise
			// each tab wraps its text plus tabPadding on both sides.
			LinearLayout.LayoutParams lp = shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (!shouldExpand)
				tab.setPadding(tabPadding, 0, tabPadding, 0);
			tabsContainer.addView(tab, lp);
		}
		// Resyncs the indicator with the pager after a rebuild.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	/** 第 index 个标签的文字视图(标签被包在其他容器里时取容器中的 TextView) */
	public TextView getChildTextView(int index) {
		return findText(tabsContainer.getChildAt(index));
	}

	/**
	 * Depth-first search that returns the first TextView found, or null.
	 */
	private static TextView findText(View v) {
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i));
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private void updateTabStyles() {
		// The highlighted tab comes from the pager's current item, not from currentPosition.
		int selected = pager == null ? -1 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView t = getChildTextView(i);
			if (t != null)
				t.setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null)
			return;
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// The indicator's edges are interpolated toward the next tab. For example, a tab spanning
		// 0–100, a next tab spanning 100–250 and an offset of 0.4 give left 0 + 0.4 × 100 = 40 and
		// right 100 + 0.4 × 150 = 160.
		if (currentOffset > 0f && next != null) {
			left = left + currentOffset * (next.getLeft() - left);
			right = right + currentOffset * (next.getRight() - right);
		}
		int h = getHeight();
		// The bar sits along the bottom edge and is indicatorHeight tall.
		canvas.drawRect(left, h - indicatorHeight, right, h, paint);
	}
}
