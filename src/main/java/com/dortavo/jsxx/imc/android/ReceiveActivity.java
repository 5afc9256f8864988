/*
 * Ties the activity's life to IMManager's listener list: it registers itself in onCreate and
 * unregisters in onDestroy, and the two flags expose through isStop and isDestroy whether the
 * screen is stopped or gone.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;
import android.os.Bundle;

/** An activity that receives IM messages through onMessageReceive while it exists. */
public abstract class ReceiveActivity extends Activity implements ReceiveListener {
	private boolean destroyed;
	private boolean stopped;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMManager.registerListener(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop() {
		// Set before super.onStop runs, so isStop already reads true during the platform's stop
		// work.
		stopped = true;
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Marked destroyed before unregistering, so anyone still holding this listener sees it as
		// gone.
		destroyed = true;
		IMManager.unregisterListener(this, this);
		super.onDestroy();
	}

	@Override
	public boolean isDestroy() {
		return destroyed;
	}

	@Override
	public boolean isStop() {
		return stopped;
	}
}
