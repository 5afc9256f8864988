/*
 * A LinearLayout built from a Context alone, whose constructor calls myInit, an empty hook.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.Context;
import android.widget.LinearLayout;

public class PushMessageView extends LinearLayout {

	public PushMessageView(Context context) {
		super(context);
		myInit();
	}

	private void myInit(){
		
	}
}
