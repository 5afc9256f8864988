/*
 * Shows a red rounded count badge over a target view. The constructor styles the badge, hides it
 * and attaches it. Attaching swaps the target for a private FrameLayout subclass at the same index
 * and with the same layout params, then stacks the target and the badge at its top-right; show()
 * and hide() only toggle visibility.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标：把目标视图放进一个 FrameLayout(占据目标原来的位置)，角标叠在目标右上角。
 * 创建后隐藏，show()/hide() 控制显示。
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, View target) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// Min width equals the 18dp height and the corner radius is half of it, so one digit shows
		// as a circle that widens into a pill for longer text.
		setMinWidth((int) (18 * d));
		setPadding((int) (5 * d), 0, (int) (5 * d), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(9 * d);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		if (target != null)
			attach(context, target, (int) (18 * d));
	}

	private void attach(Context context, View target, int h) {
		ViewParent parent = target.getParent();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h,
				Gravity.TOP | Gravity.RIGHT);
		// A target already wrapped by an earlier badge gets this badge added to that same frame
		// instead of a second wrapper.
		if (parent instanceof Container) {
			((FrameLayout) parent).addView(this, lp);
			return;
		}
		// A target without a ViewGroup parent leaves the badge unattached, so show() then has
		// nothing visible to reveal.
		if (!(parent instanceof ViewGroup))
			return;
		ViewGroup group = (ViewGroup) parent;
		ViewGroup.LayoutParams targetLp = target.getLayoutParams();
		int index = group.indexOfChild(target);
		group.removeView(target);
		FrameLayout container = new Container(context);
		if (targetLp != null)
			group.addView(container, index, targetLp);
		else
			group.addView(container, index);
		container.addView(target);
		container.addView(this, lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** The frame a badge puts around its target. */
	private static class Container extends FrameLayout {
		Container(Context context) {
			super(context);
		}
	}
}
