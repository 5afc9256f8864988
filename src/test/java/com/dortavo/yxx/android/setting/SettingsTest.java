/*
 * Robolectric tests that drive the settings tab of a signed-in MainActivity against the test
 * platform server, whose per-user `State` records are both seeded and checked. `settings` opens
 * the tab and finds its fragment, `view` looks up widgets inside it, and `jpeg` writes
 * solid-colour pictures that stand in for server or gallery photos. The `Gallery` provider,
 * registered under the "media" authority, answers the app's lookup of a picked image with a real
 * file path. Tests that change a server user's icon or password restore it in a finally block, so
 * the same accounts and passwords work in the other tests.
 */
package com.dortavo.yxx.android.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.UserMsg;

import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.user.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;
import stub.PlatformServer;
import stub.State;

/** The settings page, head photo, clear cache, change password, about. */
public class SettingsTest extends AppTestBase {

	/** The phone's gallery: answers the picked picture's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets the path
		 * here before registering the provider.
		 */
		static String picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Signs in and opens the settings tab. */
	private SettingTabFrament settings(MainActivity main) {
		// The 1000 ms pump lets the tab switch attach the fragment before the fragment manager is
		// searched.
		AppHost.click(main, R.id.ccit_indicator_three);
		host.pump(1000);
		// Returns the first `SettingTabFrament` found; if none is attached, the `AssertionError`
		// fails the test instead of returning null.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SettingTabFrament)
				return (SettingTabFrament) f;
		throw new AssertionError("no settings page");
	}

	private static View view(Fragment f, int id) {
		// The fragment's view must already be created, or `getView()` is null and this throws.
		return f.getView().findViewById(id);
	}

	/**
	 * Makes a 300x200 picture filled with one colour, saved as JPEG at quality 90; it returns the
	 * same `File` so callers can chain `toPath` or `getPath`.
	 */
	private static File jpeg(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void settingsPageShowsTheUserAndTheHeadPhotoFromTheServer() throws Exception {
		State st = PlatformServer.current().getState();
		State.User s001 = st.user("s001");
		// These exact bytes are what the server hands out, and later they are compared byte for
		// byte with the app's saved copy.
		byte[] photo = Files.readAllBytes(jpeg(new File(host.app.getCacheDir(), "s.jpg"), Color.RED).toPath());
		// The write holds the `State` lock, the same lock the read of the uploaded icon takes.
		synchronized (st) {
			s001.icon = photo;
			s001.iconid = "icon-s001";
		}
		try {
			MainActivity main = signIn("s001", "123456");
			SettingTabFrament page = settings(main);
			assertEquals("李小明", ((TextView) view(page, R.id.edTitleText)).getText().toString());
			ImageView head = (ImageView) view(page, R.id.iv_setting_touxiang);
			// `pump` can return on timeout, so the assertion after it is what fails when the photo
			// never loads.
			host.pump(5000, () -> head.getDrawable() != null);
			assertNotNull(head.getDrawable());
			File local = new File(PictureUtils.getHeadPhotoPath("s001", "s001", main));
			// The local head photo must equal the server bytes exactly, so the app stores the
			// download without re-encoding it.
			assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
			assertEquals("icon-s001", main.getSharedPreferences("znpc_sp", 0).getString("iconId", null));
		} finally {
			// Clears the seeded icon even when an assertion failed, so other tests see s001
			// without a photo.
			synchronized (st) {
				s001.icon = null;
				s001.iconid = null;
			}
		}
	}

	@Test
	public void newHeadPhotoFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		Gallery.picture = jpeg(new File(host.app.getExternalCacheDir(), "DCIM/p1.jpg"), Color.BLUE).getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		MainActivity main = signIn("p001", "123456");
		SettingTabFrament page = settings(main);
		ImageView head = (ImageView) view(page, R.id.iv_setting_touxiang);
		head.performClick(); // asks for the camera permission first
		host.pump(2000);
		// After the permission step, the second click opens the chooser dialog.
		head.performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1); // 图库选择
		// The next activity started for a result is the pick request, and `receiveResult` hands
		// the chosen URI back to it.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ChangeHeadPhotoActivity crop = host.await(ChangeHeadPhotoActivity.class, 5000);
		AppHost.click(crop, R.id.btn_change_ok);
		State.User p001 = PlatformServer.current().getState().user("p001");
		// Waits for both the crop screen to finish and the settings head view to get a drawable,
		// up to 10 s.
		host.pump(10000, () -> crop.isFinishing() && head.getDrawable() != null);
		assertTrue(crop.isFinishing());
		assertNotNull(head.getDrawable());
		byte[] uploaded;
		synchronized (PlatformServer.current().getState()) {
			uploaded = p001.icon;
		}
		assertNotNull(uploaded);
		// The server records the picked file's name, so the upload keeps the source file name.
		assertEquals("p1.jpg", p001.iconName);
		// The crop screen returns the id the server assigned to the new icon.
		assertEquals(p001.iconid, shadowOf(crop).getResultIntent().getStringExtra("iconId"));
		File local = new File(PictureUtils.getHeadPhotoPath("p001", "p001", main));
		assertArrayEquals(uploaded, Files.readAllBytes(local.toPath()));
		Bitmap shown = PictureUtils.getSmallBitmap(local.getPath(), 120, 120);
		assertEquals(120, shown.getWidth());
	}

	@Test
	public void clearCacheRemovesTheSavedPictures() throws Exception {
		MainActivity main = signIn("t001", "123456");
		SettingTabFrament page = settings(main);
		// Places a picture under `SAVE_PIC_PATH`/app name/photo, where clearing the cache must
		// delete it.
		File photo = jpeg(new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(main)
				+ File.separator + "photo", "old.jpg"), Color.GREEN);
		view(page, R.id.layout_setting_qlhh).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确实要清理缓存吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing finishes asynchronously, so the test waits for the completion toast before
		// checking the file.
		host.pump(5000, () -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.exists());
	}

	/** Taps OK on the password form; the toast it shows. */
	private String ok(UserMsg form) {
		AppHost.click(form, R.id.bt_change_pwd_ok);
		host.pump(300);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		MainActivity main = signIn("p001", "123456");
		SettingTabFrament page = settings(main);
		view(page, R.id.layout_setting_xgmm).performClick();
		UserMsg form = host.await(UserMsg.class, 5000);
		assertEquals("修改密码", ((TextView) form.findViewById(R.id.tv_top_title)).getText().toString());
		// Validation order: an empty old password is reported first, then empty new or confirm
		// fields, then a mismatch, and only then is the server asked.
		assertEquals("请输入原密码！", ok(form));
		AppHost.type(form, R.id.ed_old_pwd, "123456");
		AppHost.type(form, R.id.ed_new_pwd, "654321");
		assertEquals("请输入新密码或确认密码！", ok(form));
		AppHost.type(form, R.id.ed_again_new_pwd, "654320");
		assertEquals("新密码与确认密码不一致！", ok(form));
		// The fields now match, but the old password is wrong; the server's rejection comes back
		// asynchronously, so the test waits on the toast text.
		AppHost.type(form, R.id.ed_old_pwd, "111111");
		AppHost.type(form, R.id.ed_again_new_pwd, "654321");
		AppHost.click(form, R.id.bt_change_pwd_ok);
		host.pump(5000, () -> "原密码不正确，修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码不正确，修改失败！", ShadowToast.getTextOfLatestToast());
		AppHost.type(form, R.id.ed_old_pwd, "123456");
		AppHost.click(form, R.id.bt_change_pwd_ok);
		try {
			String success = "修改密码成功，退出修改密码页面！";
			// `String.valueOf` keeps a dialog without a message from throwing while the test
			// polls.
			host.pump(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(success, shadowOf(done).getMessage().toString());
			done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.pump(300);
			assertTrue(form.isFinishing());
			assertEquals("654321", PlatformServer.current().getState().user("p001").pwd);
		} finally {
			// Puts p001's password back to 123456 whether or not the test passed, since other
			// tests sign in p001 with it.
			ClientFactory.createService(UserService.class).changePassword(LoginUser.getUserid(), "654321", "123456");
		}
	}

	@Test
	public void aboutShowsVersionAndIntroduction() throws Exception {
		MainActivity main = signIn("t001", "123456");
		SettingTabFrament page = settings(main);
		view(page, R.id.layout_setting_gyyunpt).performClick();
		GuanyuActivity about = host.await(GuanyuActivity.class, 5000);
		// `describe` gives the text shown on the screen, which must hold the title, the version
		// and the company name from resources.
		String shown = AppHost.describe(about);
		assertTrue(shown, shown.contains("关于云平台") && shown.contains("云平台V1.0")
				&& shown.contains(about.getString(R.string.company_name)));
		AppHost.click(about, R.id.layout_guanyu_rjjs);
		AppIntroduceActivity intro = host.await(AppIntroduceActivity.class, 5000);
		assertTrue(AppHost.describe(intro).contains("软件介绍"));
	}
}
