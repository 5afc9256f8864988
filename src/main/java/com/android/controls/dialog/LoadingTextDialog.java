/*
 * Wraps a plain Dialog built once in the constructor: a spinner and "加载中…" side by side on white
 * with 16 dp padding. showDialog and cancelDialog check isShowing, so calling either one twice
 * does nothing extra. Outside touches are ignored, but cancelable is never changed, so the back
 * key can still close it.
 */
package com.android.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** "加载中…" 进度对话框 */
public class LoadingTextDialog {
	private final Dialog dialog;

	public LoadingTextDialog(Context context) {
		dialog = new Dialog(context);
		// The no-title request has to come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		// For example, 16 dp at density 3.0 gives 48 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		box.setPadding(pad, pad, pad, pad);
		box.setBackgroundColor(Color.WHITE);
		box.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中…");
		// Left padding only, which separates the text from the spinner.
		tv.setPadding(pad, 0, 0, 0);
		box.addView(tv);
		dialog.setContentView(box);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		if (!dialog.isShowing())
			dialog.show();
	}

	public void cancelDialog() {
		if (dialog.isShowing())
			dialog.cancel();
	}
}
