/*
 * Shows app-wide confirm dialogs and toasts. On OK the confirm dialog runs the caller's action and
 * turns any exception from it into a short toast. Both toast helpers go through one routine that
 * can be called from any thread.
 */
package com.dortavo.yxx.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import eb.android.DialogAction;

/** 应用内的提示框和 Toast */
public class DialogUtils {
	/** 确定/取消对话框，确定时执行 onOk */
	public static Dialog showConfirmDialog(final Context c, String title, String msg, final DialogAction onOk) {
		AlertDialog dlg = new AlertDialog.Builder(c).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						try {
							if (onOk != null)
								onOk.action();
						} catch (Exception e) {
							showShortToast(c, "异常：" + e.getMessage());
						}
					}
				}).setNegativeButton("取消", null).create();
		dlg.show();
		return dlg;
	}

	public static void showShortToast(Context c, String msg) {
		toast(c, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context c, String msg) {
		toast(c, msg, Toast.LENGTH_LONG);
	}

	/** 可在任何线程调用；context 为 null 时忽略 */
	private static void toast(Context c, final String msg, final int len) {
		if (c == null)
			return;
		// Uses the application context when available so the toast does not hold the caller's
		// Activity; on the main thread it shows at once, elsewhere it is posted to the main
		// looper.
		final Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		Runnable r = new Runnable() {
			public void run() {
				Toast.makeText(app, msg, len).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
