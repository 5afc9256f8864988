/*
 * Draws a horizontal bar chart: a full-width rounded background with two rounded bars on top, one
 * for bjfPoint and one for grPoint, each scaled against maxPoint. Callers set the three values
 * through the setters. onMeasure stores the measured size in mWidth and mHeight, and onDraw reads
 * that state to size the bars, so bar lengths depend on measurement having run first.
 */
package com.dortavo.yxx.android.view.colorprogressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dortavo.yxx.android.R;

@SuppressLint("DrawAllocation")
public class ColorProgressBar extends View {
	/**
	 * 柱状图总长度
	 */
	private int mWidth;
	/**
	 * 柱状图高
	 */
	private int mHeight;
	/**
	 * Created anew on every onDraw call; it is a field only so the drawing steps can share it.
	 */
	private Paint mPaint;
	/**
	 * 最大点
	 */
	private float maxPoint;
	/**
	 * 班级分
	 */
	private float bjfPoint;
	/**
	 * 个人分
	 */
	private float grPoint;
	/**
	 * 线条的比例
	 */
	private float bl;
	/**
	 * 个人分的位置
	 */
	private float point2;
	/**
	 * Right edge of the bjfPoint bar in pixels, set in onDraw the same way as point2.
	 */
	private float point3;

	public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ColorProgressBar(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Does no setup; all drawing state is built in onDraw.
	 */
	private void initView(Context context) {

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int roundCorner = (int) getContext().getResources().getDimension(
				R.dimen.d5);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.gray_d));

		RectF f0 = new RectF();
		f0.left = 0;
		f0.right = mWidth;
		f0.top = 0;
		f0.bottom = mHeight;
		canvas.drawRoundRect(f0, roundCorner, roundCorner, mPaint);

		// Pixels per point. With mWidth 300 and maxPoint 100, bl is 3, so grPoint 60 ends at 180
		// and bjfPoint 80 ends at 240. Since 80 > 60, the 240 bar is drawn first and the 180 bar
		// goes over it.
		bl = mWidth / maxPoint;
		point2 = grPoint * bl;
		point3 = bjfPoint * bl;
		RectF f2 = new RectF();
		f2.left = 0;
		f2.right = point2;
		f2.top = 0;
		f2.bottom = mHeight;

		RectF f3 = new RectF();
		f3.left = 0;
		f3.right = point3;
		f3.top = 0;
		f3.bottom = mHeight;

		// 较短的条后画，使两者都可见
		if (bjfPoint > grPoint) {
			mPaint.setColor(getResources().getColor(R.color.fuse_orange));
			canvas.drawRoundRect(f3, roundCorner, roundCorner, mPaint);

			mPaint.setColor(getResources().getColor(R.color.zhuse));
			canvas.drawRoundRect(f2, roundCorner, roundCorner, mPaint);
		} else {
			mPaint.setColor(getResources().getColor(R.color.zhuse));
			canvas.drawRoundRect(f2, roundCorner, roundCorner, mPaint);

			mPaint.setColor(getResources().getColor(R.color.fuse_orange));
			canvas.drawRoundRect(f3, roundCorner, roundCorner, mPaint);
		}

	}

	/**
	 * 设置总分
	 */
	public void setMaxPoint(float point) {
		// Only stores the value; the bars change on the next onDraw.
		maxPoint = point;
	}

	/**
	 * 设置班级分
	 */
	public void setBjfPoint(float point) {
		bjfPoint = point;
	}

	/**
	 * 设置个人分
	 */
	public void setGrPoint(float point) {
		grPoint = point;
	}

	/**
	 * 获取总分
	 */
	public float getMaxPoint() {
		return maxPoint;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = getMeasuredSize(widthMeasureSpec, true);
		mHeight = getMeasuredSize(heightMeasureSpec, false);
		setMeasuredDimension(mWidth, mHeight);
	}

	private int getMeasuredSize(int length, boolean isWidth) {
		int measureMode = MeasureSpec.getMode(length);
		int measureSize = MeasureSpec.getSize(length);

		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();

		// 计算所需要的实际的长度值，getWidth（）和getHeight的值为屏幕上最终展示的高宽
		int result = isWidth ? getWidth() + padding : getHeight() + padding;

		// 根据模式来计算实际长度
		if (measureMode == MeasureSpec.EXACTLY) {
			// Under EXACTLY the parent's size wins. Under AT_MOST the current on-screen size plus
			// padding is kept, capped at the parent's size.
			result = measureSize;
		} else if (measureMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, measureSize);
		}

		return result;
	}

}
