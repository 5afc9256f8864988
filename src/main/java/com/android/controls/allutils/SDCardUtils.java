/*
 * Returns true only when the external storage state is exactly MEDIA_MOUNTED, which means mounted
 * with read and write access.
 */
package com.android.controls.allutils;

import android.os.Environment;

public class SDCardUtils {
	/** 外部存储是否已挂载可写 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
