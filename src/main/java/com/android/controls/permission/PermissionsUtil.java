/*
 * Only the permissions that are not yet granted are forwarded to PermissionsActivity. A null
 * activity or array also returns false, the same as the all-granted case, and so does an empty
 * array.
 */
package com.android.controls.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查。
 * <p>
 * PermissionChecker 在全部权限都已授予时返回 false；缺少权限时返回 true，并以 requestCode
 * {@link #REQUEST_CODE} 启动 {@link PermissionsActivity} 申请缺少的权限。该界面结束时给调用的 Activity
 * 的 onActivityResult 回送 {@link #RESULT_GRANTED}(全部授予) 或 {@link #RESULT_DENIED}(有被拒绝的)。
 */
public class PermissionsUtil {
	public static final int REQUEST_CODE = 876;
	public static final int RESULT_GRANTED = 555;
	public static final int RESULT_DENIED = 556;
	/**
	 * Package-private intent key shared with PermissionsActivity.
	 */
	static final String EXTRA_PERMISSIONS = "permissions";

	public static boolean PermissionChecker(Activity activity, String[] permissions) {
		if (activity == null || permissions == null)
			return false;
		java.util.ArrayList<String> lack = new java.util.ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
				lack.add(p);
		}
		if (lack.isEmpty())
			return false;
		Intent it = new Intent(activity, PermissionsActivity.class);
		it.putExtra(EXTRA_PERMISSIONS, lack.toArray(new String[lack.size()]));
		activity.startActivityForResult(it, REQUEST_CODE);
		return true;
	}
}
