/*
 * Draws an icon above a label twice per frame, once tinted GRAY and once in mColor, with alphas
 * that add up to 255 so the item fades between the two colors. onMeasure fits a square icon area
 * into the space left above the text. onDraw places the label just under that area and the red dot
 * at its top right corner.
 */
package com.dortavo.yxx.android.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 底部导航项：上图标下文字。setIconAlpha(0..1) 把图标和文字从灰色渐变为主色（滑动时两个相邻项交叉渐变），
 * setRedHotAlpha(1) 在图标右上角显示小红点。
 * 只读标准属性：android:src（图标）、android:text、android:textSize、android:tint（主色）。
 */
public class ChangeColorIconWithText extends View {

	// 按属性 id 升序排列（obtainStyledAttributes 的要求）
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.src,
			android.R.attr.tint, android.R.attr.text };
	private static final int GRAY = 0xFF888888;

	private Drawable mIcon;
	private String mText = "";
	private int mColor = 0xFF45C01A;
	/**
	 * Share of the main color, from 0 to 1. It is changed only through setIconAlpha, which clamps
	 * it.
	 */
	private float mAlpha = 0f;
	private int mRedHotAlpha = 0;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mIconRect = new Rect();
	private final Rect mTextBound = new Rect();

	public ChangeColorIconWithText(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			// Indexes follow the order in ATTRS: 0 is textSize, 1 src, 2 tint and 3 text.
			mIcon = a.getDrawable(1);
			CharSequence t = a.getText(3);
			if (t != null) {
				mText = t.toString();
			}
			textSize = a.getDimension(0, textSize);
			mColor = a.getColor(2, mColor);
			a.recycle();
		}
		if (mIcon != null) {
			// mutate gives this view its own drawable state, so the filter and alpha changes in
			// onDraw do not reach other users of the same resource.
			mIcon = mIcon.mutate();
		}
		mTextPaint.setTextSize(textSize);
		mDotPaint.setColor(Color.RED);
		setClickable(true);
		setContentDescription(mText);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// Example: 80 x 120 with no padding and 16 px text gives w 80, h 104, side 80 and a top
		// offset of (104 - 80) / 2 = 12.
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height();
		// Clamped at 0, so a view shorter than its text gets an empty icon rect.
		int side = Math.max(0, Math.min(w, h));
		int left = getPaddingLeft() + (w - side) / 2;
		int top = getPaddingTop() + (h - side) / 2;
		mIconRect.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ceil rounds up. At mAlpha 0.5 the main color gets 128 and gray gets 127.
		int alpha = (int) Math.ceil(255 * mAlpha);
		if (mIcon != null) {
			mIcon.setBounds(mIconRect);
			mIcon.setColorFilter(GRAY, PorterDuff.Mode.SRC_IN);
			mIcon.setAlpha(255 - alpha);
			mIcon.draw(canvas);
			mIcon.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
			mIcon.setAlpha(alpha);
			mIcon.draw(canvas);
		}
		float x = (getWidth() - mTextBound.width()) / 2f;
		// drawText takes a baseline, so the label ends one text height below the icon.
		float y = mIconRect.bottom + mTextBound.height();
		mTextPaint.setColor(GRAY);
		mTextPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, x, y, mTextPaint);
		mTextPaint.setColor(mColor);
		mTextPaint.setAlpha(alpha);
		canvas.drawText(mText, x, y, mTextPaint);
		if (mRedHotAlpha > 0) {
			// The radius is an eighth of the icon width, at least 4 px, for example 10 px for an
			// 80 px icon. The dot is centered on the icon's right edge.
			float r = Math.max(4f, mIconRect.width() / 8f);
			canvas.drawCircle(mIconRect.right, mIconRect.top + r, r, mDotPaint);
		}
	}

	/** 0 为未选中（灰），1 为选中（主色），中间值用于滑动渐变 */
	public void setIconAlpha(float alpha) {
		mAlpha = Math.max(0f, Math.min(1f, alpha));
		// The selected state flips at the midpoint of the fade.
		setSelected(mAlpha >= 0.5f);
		invalidate();
	}

	/** 1 显示红点，0 隐藏 */
	public void setRedHotAlpha(int alpha) {
		// Any positive value shows the dot; the value is not used as an alpha.
		mRedHotAlpha = alpha;
		invalidate();
	}
}
