package stub;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (Robolectric shadow): Robolectric's Android gives the app no native library folder, so Fresco's
 * SoLoader.init has nothing to read; here it does nothing and the image pipeline runs on the platform decoder.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
	@Implementation
	protected static void init(Context context, int flags) {
	}
}
