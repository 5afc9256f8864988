package eb.android;

import static org.junit.Assert.assertEquals;

import com.dortavo.yxx.android.AppTestBase;

import org.junit.Test;

/** A caller asks for the screen as JPEG bytes: this SDK has no screenshot API, and the caller is told so. */
public class ScreenCaptureTest extends AppTestBase {

	@Test
	public void captureRefusesThisSdk() throws Exception {
		try {
			ScreenCapture.toBytes(ScreenCapture.screenShot(), 80);
			throw new AssertionError("SDK " + AndroidUtils.getAndroidSDKVersion() + " has no screenshot API");
		} catch (Exception e) {
			assertEquals("不支持的SDK,版本号:" + AndroidUtils.getAndroidSDKVersion(), e.getMessage());
		}
	}
}
