/*
 * Builds a one-button copy popup for a message TextView. Clicking copies the view's whole current
 * text to the clipboard, shows a toast and dismisses the popup. Any dismissal puts back the text
 * colors captured when this object was created.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 长按文字消息弹出的“复制”菜单。关闭时恢复文字原来的颜色（长按时调用方会临时改色）。
 */
public class CusTextView {

	private final Context context;
	private final TextView textView;
	private final ColorStateList oldColors;

	public CusTextView(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
		// The colors are captured here, so the object must be created before the caller changes
		// the text color.
		this.oldColors = textView.getTextColors();
	}

	public PopupWindow getPopupWindowsInstance() {
		Button copy = new Button(context);
		copy.setText("复制");
		// The last argument makes the popup focusable. Each call builds a new popup and button,
		// sharing only the saved colors.
		final PopupWindow popup = new PopupWindow(copy, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		// A background drawable is set so that touching outside the popup can close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", textView.getText().toString()));
				Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
				popup.dismiss();
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				textView.setTextColor(oldColors);
			}
		});
		return popup;
	}
}
