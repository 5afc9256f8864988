/*
 * Stacks a zoomable ImageView, driven by PhotoViewAttacher, under a Border view that dims
 * everything outside a centered square. Both children fill the layout. side() gives the square's
 * edge to both Border and clip(), so the crop matches the drawn frame.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

/**
 * 头像裁剪：可缩放拖动的图片上叠一个居中的正方形裁剪框，clip() 取出框内的图像。
 */
public class ClipImageLayout extends FrameLayout {
	private final ImageView mZoomImageView;
	private final PhotoViewAttacher attacher;
	private final int hPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		hPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mZoomImageView = new ImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		attacher = new PhotoViewAttacher(mZoomImageView);
		addView(new Border(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getmZoomImageView() {
		return mZoomImageView;
	}

	/**
	 * Only the zoom view needs attacher.update(), which refits the new bitmap and resets any zoom.
	 */
	public void setBg(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		if (view == mZoomImageView)
			attacher.update();
	}

	private int side() {
		// The edge is the width less 20dp on each side, capped by the height and at least 1: width
		// 1080 px at density 3 gives min(960, height).
		return Math.max(1, Math.min(getWidth() - 2 * hPadding, getHeight()));
	}

	/** 裁剪框内的图像 */
	public Bitmap clip() {
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		Bitmap all = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Draws only the image view, not Border, into a bitmap the size of the layout, then cuts
		// out the centered s-by-s square.
		mZoomImageView.draw(new Canvas(all));
		int s = Math.min(side(), Math.min(w, h));
		return Bitmap.createBitmap(all, (w - s) / 2, (h - s) / 2, s, s);
	}

	/** 框外半透明遮罩和白色边框 */
	private class Border extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Border(Context c) {
			super(c);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight(), s = side();
			int l = (w - s) / 2, t = (h - s) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#AA000000"));
			// Four bands cover the layout minus the square: top, bottom, then left and right
			// strips level with the square.
			canvas.drawRect(0, 0, w, t, paint);
			canvas.drawRect(0, t + s, w, h, paint);
			canvas.drawRect(0, t, l, t + s, paint);
			canvas.drawRect(l + s, t, w, t + s, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			paint.setColor(Color.WHITE);
			canvas.drawRect(l, t, l + s, t + s, paint);
		}
	}
}
