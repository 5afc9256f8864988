package eb.android;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Base Application: publishes itself as the app-wide context {@link #app} once created.
 */
public class EBApplication extends Application
{
	public static EBApplication app;

	@Override
	public void onCreate()
	{
		super.onCreate();
		app = this;
	}

	private DisplayMetrics metrics()
	{
		return getResources().getDisplayMetrics();
	}

	public int getWidth()
	{
		return metrics().widthPixels;
	}

	public int getHeight()
	{
		return metrics().heightPixels;
	}
}
