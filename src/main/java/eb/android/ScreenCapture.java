/*
 * Takes a screenshot by reflectively calling a system `screenshot(int, int)` method and can turn
 * the resulting Bitmap into JPEG bytes. A static initializer picks the system class by SDK version
 * once, at class load, and caches the class and method in static fields. `screenShot` then reuses
 * that cached method on every call.
 */
package eb.android;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenCapture {
	private static final String TAG = "ScreenCapture";

	/**
	 * Both stay null for SDK 14 and below; the method also stays null if its lookup fails, which
	 * makes `screenShot` throw.
	 */
	private static Class<?> captureClass = null;
	private static Method captureMethod = null;

	static {
		try {
			// Lookup failures are only logged, so loading the class never fails.
			init();
		} catch (Exception e) {
			Log.d(TAG, "init", e);
		}
	}

	private static void init() throws ClassNotFoundException, NoSuchMethodException {
		// SDK 15 to 17 uses Surface, and SDK 18 and above uses SurfaceControl.
		if (AndroidUtils.getAndroidSDKVersion() > 14 && AndroidUtils.getAndroidSDKVersion() < 18) {

			captureClass = Class.forName("android.view.Surface");

		} else if (AndroidUtils.getAndroidSDKVersion() >= 18) {

			captureClass = Class.forName("android.view.SurfaceControl");

		}

		if (captureClass != null) {
			captureMethod = captureClass.getMethod("screenshot", new Class[] { Integer.TYPE, Integer.TYPE });
		}

	}

	/**
	 * 通过反射调用系统的 screenshot API截图（Surface 或 SurfaceControl），不支持的SDK版本抛出异常
	 * 
	 * @throws Exception
	 */
	public static Bitmap screenShot(int width, int height) throws Exception {

		if (captureMethod == null) {
			throw new Exception("不支持的SDK,版本号:" + AndroidUtils.getAndroidSDKVersion());
		}

		Object obj = captureMethod.invoke(captureClass, new Object[] { width, height });
		Bitmap bitmap = null;

		// A null result yields a null bitmap, while a non-Bitmap result throws.
		if (obj instanceof Bitmap) {
			bitmap = (Bitmap) obj;
		} else if (obj != null) {
			throw new Exception("返回结果不匹配:" + obj.getClass());
		}
		return bitmap;
	}

	/**
	 * 通过反射调用系统的 screenshot API截图，快速版，直接获取EBApplication里的宽高截图
	 * 
	 * @throws Exception
	 */
	public static Bitmap screenShot() throws Exception {
		return screenShot(EBApplication.app.getWidth(), EBApplication.app.getHeight());
	}

	public static byte[] toBytes(Bitmap screenImage, int quality) throws Exception {
		// Gives null for a null image, so a failed capture passes through without a JPEG encode.
		if (screenImage != null) {
			return AndroidUtils.toJpgByteArray(screenImage, quality);
		} else {
			return null;
		}
	}
}
