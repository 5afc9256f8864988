/*
 * Shows a centered status text while it works. A missing or empty permission list reports granted
 * and closes at once. The system dialog is requested only on the first creation, so a recreated
 * activity waits for the pending result instead of asking again. Pressing back reports denied.
 */
package com.android.controls.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PermissionsUtil 的申请界面：向系统申请 extra "permissions" 中的权限，
 * 全部授予时结果为 555，否则为 556，然后关闭。
 */
public class PermissionsActivity extends Activity {
	private static final int REQ = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("正在申请权限…");
		setContentView(tv);
		String[] perms = getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS);
		if (perms == null || perms.length == 0) {
			setResult(PermissionsUtil.RESULT_GRANTED);
			finish();
		} else if (savedInstanceState == null) {
			ActivityCompat.requestPermissions(this, perms, REQ);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQ)
			return;
		// An empty result array, as with an interrupted request, counts as denied, and so does any
		// single refusal.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED)
				granted = false;
		}
		setResult(granted ? PermissionsUtil.RESULT_GRANTED : PermissionsUtil.RESULT_DENIED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Set before super so this is the result delivered when back closes the activity.
		setResult(PermissionsUtil.RESULT_DENIED);
		super.onBackPressed();
	}
}
