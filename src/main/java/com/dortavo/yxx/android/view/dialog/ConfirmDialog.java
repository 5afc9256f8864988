/*
 * Confirm dialog whose layout is built in code in onCreate: a title with an optional left icon,
 * the message, then cancel and confirm buttons of equal width. Texts and icon are fixed at
 * construction. The listener can be set any time before a click, since each click reads it then.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/** 带图标、标题、内容和 确定/取消 两个按钮的确认框(样式 MyDialog) */
public class ConfirmDialog extends Dialog {
	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	/**
	 * Drawable resource shown to the left of the title; 0 means no icon.
	 */
	private final int icon;
	private final String title, msg, okText, cancelText;
	private ClickListenerInterface listener;

	public ConfirmDialog(Context context, int icon, String title, String msg, String okText, String cancelText) {
		super(context, R.style.MyDialog);
		this.icon = icon;
		this.title = title;
		this.msg = msg;
		this.okText = okText;
		this.cancelText = cancelText;
	}

	public void setClicklistener(ClickListenerInterface listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context c = getContext();
		// 16dp padding, e.g. 48 px at density 3; the gap after the icon is half of it.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, c.getResources().getDisplayMetrics());
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(c);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		if (icon != 0) {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			tvTitle.setCompoundDrawablePadding(pad / 2);
		}
		box.addView(tvTitle);
		TextView tvMsg = new TextView(c);
		tvMsg.setText(msg);
		tvMsg.setPadding(0, pad, 0, pad);
		box.addView(tvMsg);
		LinearLayout buttons = new LinearLayout(c);
		Button cancel = new Button(c);
		cancel.setText(cancelText);
		Button ok = new Button(c);
		ok.setText(okText);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		box.addView(buttons);
		// With a listener set the dialog does not dismiss itself, so doConfirm and doCancel must
		// close it when needed.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.doConfirm();
				else
					dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.doCancel();
				else
					dismiss();
			}
		});
		setContentView(box);
		// 85% of the screen width, e.g. 918 px of 1080 px; the height wraps the content.
		int w = (int) (c.getResources().getDisplayMetrics().widthPixels * 0.85);
		getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
