/*
 * Partial Callback that supplies the failure handling: the error is logged, and its message is
 * shown as a short toast in the Activity passed at construction. Subclasses still supply the
 * success path.
 */
package eb.android;

import android.app.Activity;
import android.util.Log;
import eb.pub.Callback;

/**
 * A callback whose failure is reported in the given Activity.
 */
public abstract class DefaultCallback<T> implements Callback<T>
{
	protected final Activity activity;

	public DefaultCallback(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFailure(Throwable caught)
	{
		Log.w("DefaultCallback", "失败", caught);
		// Falls back to toString when the message is null; a null activity makes DialogUtils drop
		// the toast.
		DialogUtils.showShortToast(activity, caught.getMessage() != null ? caught.getMessage() : caught.toString());
	}
}
