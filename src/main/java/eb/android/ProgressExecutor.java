package eb.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs {@link #execute()} on a worker thread, then {@link #doResult} or {@link #doException} on the
 * UI thread. When the context is an Activity a progress dialog (with the given drawable) is shown
 * meanwhile. May be created and started from any thread.
 */
public abstract class ProgressExecutor<T>
{

	protected final Context ctx;
	private final int progressDrawable;
	private final boolean cancelable;
	/** Text of the progress dialog. */
	protected String dialogTitle = "请稍候...";
	private ProgressDialog dialog;

	public ProgressExecutor(Context ctx)
	{
		this(ctx, true, 0);
	}

	public ProgressExecutor(Context ctx, int progressDrawable)
	{
		this(ctx, true, progressDrawable);
	}

	/** cancelable: whether Back may close the progress dialog. */
	public ProgressExecutor(Context ctx, boolean cancelable, int progressDrawable)
	{
		this.ctx = ctx;
		this.cancelable = cancelable;
		this.progressDrawable = progressDrawable;
	}

	public abstract T execute() throws Exception;

	public void doResult(T result)
	{
	}

	/** Default: the error text as a toast (or the log without a context). */
	public void doException(Exception ex)
	{
		Log.w("ProgressExecutor", "执行失败", ex);
		if (ctx != null)
			DialogUtils.showShortToast(ctx, ex.getMessage() != null ? ex.getMessage() : ex.toString());
	}

	protected void doProcessMessage(String name, Object obj)
	{
	}

	/** From execute(): hands (name, obj) to {@link #doProcessMessage} on the UI thread. */
	public void sendProcessMessage(final String name, final Object obj)
	{
		ui().post(new Runnable()
		{
			@Override
			public void run()
			{
				doProcessMessage(name, obj);
			}
		});
	}

	/** Changes the progress dialog's text (UI thread). */
	protected void setDialogMessage(String msg)
	{
		if (dialog != null)
			dialog.setMessage(msg);
	}

	public void start()
	{
		onUi(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog();
				new Thread("ProgressExecutor")
				{
					@Override
					public void run()
					{
						T r = null;
						Exception err = null;
						try
						{
							r = execute();
						}
						catch (Exception e)
						{
							err = e;
						}
						catch (Throwable e)
						{
							err = new Exception(e.toString(), e);
						}
						final T result = r;
						final Exception error = err;
						ui().post(new Runnable()
						{
							@Override
							public void run()
							{
								dismissDialog();
								if (error != null)
									doException(error);
								else
									doResult(result);
							}
						});
					}
				}.start();
			}
		});
	}

	private static void onUi(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			ui().post(r);
	}

	private void showDialog()
	{
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
			return;
		try
		{
			dialog = new ProgressDialog(ctx);
			dialog.setMessage(dialogTitle);
			dialog.setIndeterminate(true);
			dialog.setCancelable(cancelable);
			if (progressDrawable != 0)
				dialog.setIndeterminateDrawable(ctx.getResources().getDrawable(progressDrawable));
			dialog.show();
		}
		catch (RuntimeException e)
		{
			Log.w("ProgressExecutor", "进度框无法显示", e);
			dialog = null;
		}
	}

	private void dismissDialog()
	{
		if (dialog == null)
			return;
		try
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
		catch (RuntimeException e)
		{
			// the activity went away
		}
		dialog = null;
	}

	private static Handler ui()
	{
		return new Handler(Looper.getMainLooper());
	}
}
