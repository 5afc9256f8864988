/*
 * Gives an ImageView pinch zoom, panning and double-tap zoom by composing two matrices. base fits
 * the drawable into the view as FIT_CENTER, supp holds the user's zoom and pan, and draw is base
 * followed by supp. Gesture callbacks only change supp and then call apply(), which pulls the
 * image back so no edge gap shows. update() rebuilds base for new content or a size change and
 * resets supp.
 */
package com.dortavo.yxx.android.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上手势缩放：双指缩放(1~4 倍)、放大后拖动、双击放大/还原。
 * 图片按 FIT_CENTER 显示；未放大时横向滑动交给父视图(例如 ViewPager)。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private static final float MAX_SCALE = 4f;
	private final ImageView view;
	private final Matrix base = new Matrix();
	private final Matrix supp = new Matrix();
	/**
	 * Scratch matrix, rebuilt by getDisplayRect() and apply() each time before use.
	 */
	private final Matrix draw = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		view = imageView;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float s = getScale();
				// Clamps the factor so the resulting scale stays within 1..4: at scale 3 a factor
				// of 1.5 is cut to 4/3, landing exactly on 4.
				float f = Math.max(1f / s, Math.min(MAX_SCALE / s, d.getScaleFactor()));
				supp.postScale(f, f, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The 1.01 margin absorbs float error; at fit size scrolls are left unconsumed.
				if (getScale() <= 1.01f)
					return false;
				supp.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1.01f)
					supp.reset();
				else
					supp.postScale(2f, 2f, e.getX(), e.getY());
				apply();
				return true;
			}
		});
		update();
	}

	/** 当前放大倍数(相对于适应视图大小) */
	public float getScale() {
		float[] v = new float[9];
		supp.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** 按当前图片和视图尺寸重新计算适应显示，并取消缩放 */
	public void update() {
		Drawable d = view.getDrawable();
		int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		base.reset();
		supp.reset();
		// With no drawable, no view size or a zero intrinsic size, base stays the identity.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** 当前显示矩阵下图片所占的区域 */
	public RectF getDisplayRect() {
		Drawable d = view.getDrawable();
		if (d == null)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		draw.set(base);
		draw.postConcat(supp);
		draw.mapRect(r);
		return r;
	}

	private void apply() {
		RectF r = getDisplayRect();
		if (r != null) {
			int vw = view.getWidth(), vh = view.getHeight();
			float dx = 0, dy = 0;
			// Per axis, an image smaller than the view is centered, otherwise an edge gap is
			// closed: in a view 1000 wide, an image spanning 50..1550 gets dx = -50.
			if (r.width() <= vw)
				dx = (vw - r.width()) / 2 - r.left;
			else if (r.left > 0)
				dx = -r.left;
			else if (r.right < vw)
				dx = vw - r.right;
			if (r.height() <= vh)
				dy = (vh - r.height()) / 2 - r.top;
			else if (r.top > 0)
				dy = -r.top;
			else if (r.bottom < vh)
				dy = vh - r.bottom;
			supp.postTranslate(dx, dy);
		}
		draw.set(base);
		draw.postConcat(supp);
		view.setImageMatrix(draw);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Keeps the parent, e.g. a ViewPager, from taking the gesture while zoomed or during
		// multi-touch; at fit size single-finger swipes still reach it.
		if (v.getParent() != null)
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
		// Only real size changes refit, since update() also drops the zoom.
		if (r - l != or - ol || b - t != ob - ot)
			update();
	}
}
