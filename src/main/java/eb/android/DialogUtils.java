/*
 * Shows toasts and one- or two-button alert dialogs. Toasts are posted to the main looper, so any
 * thread may request them, and a null context is silently dropped. Dialogs are built and shown on
 * the calling thread, so callers must already be on the UI thread. Every dialog path goes through
 * show, which returns null when there is nothing to show it in.
 */
package eb.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts (any thread, null context ignored) and simple message/confirm dialogs (UI thread).
 */
public class DialogUtils
{

	public static void showShortToast(Context ctx, String msg)
	{
		toast(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context ctx, String msg)
	{
		toast(ctx, msg, Toast.LENGTH_LONG);
	}

	private static void toast(Context ctx, final String msg, final int len)
	{
		if (ctx == null)
			return;
		// Uses the application context so a toast posted after an Activity closes does not keep
		// that Activity alive.
		final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Posting makes the call safe from worker threads; the toast appears after the current UI
		// work finishes.
		ui().post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(app, msg, len).show();
			}
		});
	}

	public static Dialog showMessageDialog(Context ctx, String msg)
	{
		return showMessageDialog(ctx, "提示", msg, null);
	}

	public static Dialog showMessageDialog(Activity act, Exception e)
	{
		// Uses toString when the exception has no message, so the dialog never shows a blank body.
		String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		return showMessageDialog(act, "错误", msg, null);
	}

	public static Dialog showMessageDialog(Context ctx, String title, String msg, DialogAction onOk)
	{
		return show(ctx, title, msg, onOk, null, false);
	}

	public static Dialog showConfirmDialog(Context ctx, String title, String msg, DialogAction onOk)
	{
		return show(ctx, title, msg, onOk, null, true);
	}

	public static Dialog showConfirmDialog(Context ctx, String title, String msg, DialogAction onOk, DialogAction onCancel)
	{
		return show(ctx, title, msg, onOk, onCancel, true);
	}

	private static Dialog show(Context ctx, String title, String msg, final DialogAction onOk, final DialogAction onCancel,
			boolean confirm)
	{
		// A finishing Activity can no longer host a window, so the dialog is skipped and null
		// returned; callers must handle that null.
		if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing()))
			return null;
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						// The dialog closes before the action runs, and the boolean the action
						// returns is ignored.
						d.dismiss();
						if (onOk != null)
							onOk.action();
					}
				});
		// Only confirm dialogs get a cancel button; message dialogs have a single OK.
		if (confirm)
			b.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					d.dismiss();
					if (onCancel != null)
						onCancel.action();
				}
			});
		Dialog d = b.create();
		d.show();
		return d;
	}

	private static Handler ui()
	{
		// A new Handler on the main looper is created for every post, so no handler state is
		// shared.
		return new Handler(Looper.getMainLooper());
	}
}
