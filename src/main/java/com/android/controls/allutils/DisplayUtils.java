/*
 * Reads the current screen width in pixels from the context's display metrics.
 */
package com.android.controls.allutils;

import android.content.Context;

public class DisplayUtils {
	/** 屏幕宽度(像素) */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
