/*
 * Static helpers over Android APIs: connectivity checks, closing an Activity, the SDK level, JPEG
 * encoding of a bitmap and a temp directory. Both network checks go through active, which reads
 * the currently active network from the ConnectivityManager. getTempDir depends on
 * EBApplication.app, which the application's onCreate sets.
 */
package eb.android;

import java.io.ByteArrayOutputStream;
import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class AndroidUtils
{
	private static NetworkInfo active(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null both when the system service is unavailable and when no network is active; callers
		// treat either case as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnect(Context ctx)
	{
		NetworkInfo ni = active(ctx);
		return ni != null && ni.isConnected();
	}

	public static boolean isWifiNetwork(Context ctx)
	{
		NetworkInfo ni = active(ctx);
		// Only a connected Wi-Fi network counts; a connected mobile network returns false.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Closes the given screen (the app's own exit ends the rest). */
	public static void exit(Activity act)
	{
		// A null Activity is ignored, so callers need not check it.
		if (act != null)
			act.finish();
	}

	public static int getAndroidSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static byte[] toJpgByteArray(Bitmap bmp, int quality)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality is passed straight to compress, where 0 to 100 trades size for fidelity; bmp
		// must not be null.
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** A writable directory for temporary downloads. */
	public static String getTempDir()
	{
		Context ctx = EBApplication.app;
		// Before the application exists it falls back to the JVM temp directory; afterwards it
		// uses external cache, or internal cache when external storage is unavailable.
		File dir = ctx == null ? new File(System.getProperty("java.io.tmpdir"))
				: ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
		return dir.getAbsolutePath();
	}
}
