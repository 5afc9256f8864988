/*
 * Covers the interaction tab's title menu for a teacher and a parent, and the homework camera.
 * Menu choices go through the base-class helper, and each list dialog that opens is checked by its
 * title before an item is clicked. The chosen grade or child is read back from shared preferences
 * under a key that starts with the user id. The camera test raises the preview surface callbacks
 * by hand and injects a JPEG through the platform's native-event entry point, then checks the
 * result and the saved file.
 */
package com.dortavo.yxx.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;

import eb.android.view.camera.CameraSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.AppHost;

/** The interaction tab's title menu (grade, child, password) and the homework camera. */
public class MenuTest extends AppTestBase {

	/**
	 * Collects every TextView text in the dialog to check its title, then clicks the first row
	 * whose adapter item equals item; if no row matches it fails, listing what was shown.
	 */
	private static void pick(Dialog list, String title, String item) {
		List<String> shown = new ArrayList<>();
		collect(list.getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.contains(title));
		ListView lv = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(item + " not in " + shown);
	}

	/**
	 * Walks the view tree depth-first, so texts come out in layout order.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void teacherMenuSwitchesGradeAndChangesPassword() {
		MainActivity main = signIn("t001", "123456");
		SharedPreferences sp = main.getSharedPreferences("znpc_sp", 0);
		// A teacher's menu must not offer switching child; the grade dialog may appear later,
		// which is why the pump waits for it.
		List<String> rows = interactionMenu(main, MainActivity.QHNJ);
		assertFalse(rows.toString(), rows.contains(MainActivity.QHHZ));
		host.pump(5000, () -> ShadowDialog.getLatestDialog() instanceof ListSelectDialog);
		pick(ShadowDialog.getLatestDialog(), "切换年级", "三年级");
		// Picking 三年级 must store "3" under the user id followed by defaultNj.
		assertEquals("3", sp.getString("t001defaultNj", null));

		interactionMenu(main, MainActivity.XGMM);
		assertNotNull(host.await(UserMsg.class, 5000));
	}

	@Test
	public void parentTitleNamesTheChildAndSwitchingChildClosesTheApp() {
		MainActivity main = signIn("p001", "123456");
		SharedPreferences sp = main.getSharedPreferences("znpc_sp", 0);
		AppHost.click(main, R.id.ccit_indicator_three);
		host.pump(1000);
		// A parent's screen names the child followed by 家长.
		assertTrue(AppHost.describe(main), AppHost.describe(main).contains("李小明家长"));
		assertFalse(interactionMenu(main, MainActivity.QHHZ).contains(MainActivity.QHNJ));
		Dialog list = ShadowDialog.getLatestDialog();
		// Choosing a child must save it and end the process with status 0, so the pick runs inside
		// exitStatus.
		assertEquals(Integer.valueOf(0), exitStatus(() -> pick(list, "选择孩子", "李小明")));
		assertEquals("李小明", sp.getString("p001defaultChild", null));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeworkCameraTakesAPictureAndHandsItBack() throws Exception {
		// The output file sits in the app's external cache so its size can be checked once the
		// activity finishes.
		File out = new File(host.app.getExternalCacheDir(), "zy1.jpg");
		Intent it = new Intent().putExtra("width", 300).putExtra("height", 400).putExtra("process", 1)
				.putExtra("save", 0).putExtra("path", out.getPath());
		ZyCameraActivity camera = host.launch(ZyCameraActivity.class, it);
		// The camera container holds the preview surface at child 0 and the shutter button at
		// child 1.
		CameraSurfaceView surface = (CameraSurfaceView) camera.getCamera().getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// Robolectric does not create surfaces by itself, so the callbacks are invoked by hand to
		// bring the preview up.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder); // the preview surface comes up
		Button shutter = (Button) camera.getCamera().getChildAt(1);
		assertEquals("拍照", shutter.getText().toString());
		shutter.performClick();
		// the camera hardware hands over its JPEG
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// A solid 640x480 bitmap compressed at quality 90 gives real JPEG bytes for the activity
		// to decode.
		shot.eraseColor(0xFF3366CC);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Reads the view's private camera field, because postEventFromNative expects a weak
		// reference to that Camera together with a message type, two ints and the payload.
		Field f = CameraSurfaceView.class.getDeclaredField("camera");
		f.setAccessible(true);
		Method post = Camera.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class,
				Object.class);
		post.setAccessible(true);
		// Passes 0x100 as the message type with the JPEG bytes, as the hardware would deliver the
		// picture.
		post.invoke(null, new WeakReference<>(f.get(surface)), 0x100, 0, 0, jpeg.toByteArray());
		// The activity must finish with result code 22, return the output path in the result
		// intent, and leave a non-empty file behind.
		host.pump(2000, camera::isFinishing);
		assertTrue(camera.isFinishing());
		assertEquals(22, shadowOf(camera).getResultCode());
		assertEquals(out.getPath(), shadowOf(camera).getResultIntent().getStringExtra("path"));
		assertTrue(out.length() > 0);
	}
}
