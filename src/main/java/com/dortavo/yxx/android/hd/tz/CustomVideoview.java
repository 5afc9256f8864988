/*
 * A VideoView whose SurfaceHolder.Callback methods only write an info log under the "TEXT" tag:
 * "1-->" when the surface changes, "2-->" when it is created and "3-->" when it is destroyed. The
 * three constructors pass their arguments straight to VideoView.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.VideoView;

public class CustomVideoview extends VideoView implements SurfaceHolder.Callback {
	

	public CustomVideoview(Context context) {
		super(context);
	}
	
	public CustomVideoview(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public CustomVideoview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("TEXT", "1-->");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("TEXT", "2-->");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("TEXT", "3-->");
	}
}
