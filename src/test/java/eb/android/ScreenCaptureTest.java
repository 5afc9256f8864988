package eb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortavo.yxx.android.AppTestBase;

import org.junit.Test;

/** W7: a caller captures the screen and sends it as JPEG bytes. */
public class ScreenCaptureTest extends AppTestBase {

	@Test
	public void captureRefusesThisSdkAndJpegBytesComeFromABitmap() throws Exception {
		try {
			ScreenCapture.toBytes(ScreenCapture.screenShot(), 80);
			throw new AssertionError("SDK " + AndroidUtils.getAndroidSDKVersion() + " has no screenshot API");
		} catch (Exception e) {
			assertEquals("不支持的SDK,版本号:" + AndroidUtils.getAndroidSDKVersion(), e.getMessage());
		}
		assertTrue(EBApplication.app.getWidth() > 0 && EBApplication.app.getHeight() > 0);
		Bitmap screen = Bitmap.createBitmap(EBApplication.app.getWidth(), EBApplication.app.getHeight(),
				Bitmap.Config.ARGB_8888);
		byte[] jpg = ScreenCapture.toBytes(screen, 80);
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
		assertEquals(screen.getWidth(), BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());
		assertNull(ScreenCapture.toBytes(null, 80));
	}
}
