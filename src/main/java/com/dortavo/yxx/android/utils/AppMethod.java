/*
 * Groups app-wide static helpers: switches and the camera path kept in the znpc_sp preferences,
 * network and email checks, title bar setup, storage folders, logout, and a server query for a
 * parent's children. The only state they share is that preferences file and AppParam.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import eb.android.AppParam;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;
import eb.client.SyncThread;

/** 应用级的常用方法 */
public class AppMethod {
	/**
	 * Package-visible, so other classes in this package can open the same preferences file.
	 */
	static final String SP = "znpc_sp";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 新消息提示音开关，"true"/"false"(默认开) */
	public static String getRingStatus(Context c) {
		// Returned as a string, "true" when the switch was never set.
		return String.valueOf(c.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean("ring", true));
	}

	/** 新消息振动开关，"true"/"false"(默认开) */
	public static String getSharkStatus(Context c) {
		return String.valueOf(c.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean("shark", true));
	}

	public static boolean isWifiActive(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		// A null manager, no active network, a network not yet connected, or a non-Wi-Fi
		// connection all give false.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/** {屏幕宽, 屏幕高}(像素) */
	public static int[] getWidthandHeight(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 填写 top 标题栏：标题文字，返回键关闭界面 */
	public static void initBaseTitle(final Activity a, String title) {
		TextView tv = (TextView) a.findViewById(R.id.tv_top_title);
		// Both views are optional, so layouts without them are left as they are.
		if (tv != null)
			tv.setText(title == null ? "" : title);
		View back = a.findViewById(R.id.ib_top_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.finish();
				}
			});
		}
	}

	/** SAVE_PIC_PATH/应用名/sub/ (已创建，以分隔符结尾) */
	public static String getDownloadFilePath(Context c, String sub) {
		return getSaveFilePath(c, sub) + File.separator;
	}

	/** SAVE_PIC_PATH/应用名/sub (已创建) */
	public static String getSaveFilePath(Context c, String sub) {
		// Example: sub "img" gives SAVE_PIC_PATH/appName/img, and getDownloadFilePath appends a
		// trailing separator.
		File dir = new File(PictureUtils.SAVE_PIC_PATH + File.separator + PictureUtils.getApplicationName(c), sub);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 注销：记下注销标志(下次启动不自动登录)，结束会话，回到登录界面。
	 */
	public static void exit(Context c, Class<?> loginActivity) throws Exception {
		// The flag is saved before the user is cleared. If save throws, the method stops there and
		// the user stays set.
		AppParam.getInstance().setLogout(true);
		AppParam.getInstance().save();
		ClientLoginUser.setUser(null);
		Intent it = new Intent(c, loginActivity);
		// NEW_TASK allows starting from a non-Activity context. CLEAR_TASK removes every earlier
		// screen, so Back cannot return into the logged-out session.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.startActivity(it);
	}

	/** 家长账号的孩子姓名(向服务器查询)；查不到时为空数组 */
	public static String[] getChildsName() {
		final String me = LoginUser.getUserid();
		// With no logged-in user, an empty array is returned without a server call.
		if (me == null)
			return new String[0];
		try {
			return new SyncThread<String[], Exception>() {
				@Override
				public String[] doMethod() throws Exception {
					List<String> names = new ArrayList<String>();
					List<?>[] r = ClientFactory.createService(FriendsService.class).queryFriends(me, (short) 4);
					// Only the third list of the result is read. Only entries whose userid equals
					// the current user add their children's names.
					if (r != null && r.length > 2 && r[2] != null) {
						for (Object o : r[2]) {
							Friend_jz jz = (Friend_jz) o;
							if (jz != null && me.equals(jz.getUserid()) && jz.getLsXs() != null)
								for (Friend_xs xs : jz.getLsXs())
									names.add(xs.getXm());
						}
					}
					return names.toArray(new String[names.size()]);
				}
			}.execute();
		} catch (Exception e) {
			// Any exception thrown by the query, including a failed cast, gives an empty array.
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * 拍照路径：path 非空时记下并返回它；path 为空时返回上次记下的路径(进程被回收后仍可取回)。
	 */
	public static String getCameraPath(Context c, String path) {
		SharedPreferences sp = c.getSharedPreferences(SP, Context.MODE_PRIVATE);
		if (path != null && path.length() > 0) {
			// commit writes synchronously, so the path is stored before this method returns.
			sp.edit().putString("cameraPath", path).commit();
			return path;
		}
		// Returns "" when no path was ever stored.
		return sp.getString("cameraPath", "");
	}
}
