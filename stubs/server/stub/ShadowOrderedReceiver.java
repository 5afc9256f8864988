package stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Host stand-in (Robolectric shadow): Robolectric sets a receiver's pending result when an ordered broadcast
 * is queued for it, not when it runs, so a second broadcast queued for the same receiver fails to finish.
 * Android has no such limit; here that one failure is ignored.
 */
@Implements(BroadcastReceiver.class)
public class ShadowOrderedReceiver extends ShadowBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		try {
			super.onReceive(context, intent, abort);
		} catch (IllegalStateException e) {
			if (!"Broadcast already finished".equals(e.getMessage()))
				throw e;
		}
	}
}
