/*
 * Concrete application that extends the messaging setup with notification settings, a different
 * app provider and app-specific static state such as the login flag, main activity and course id.
 * Its onCreate runs the base setup first, then reads the ring and shake preferences and passes
 * them to IMManager with the logo and app name. showTab records a tab request, which showMainTab
 * later applies to the tab indicators and pager. exit clears the unread count before finishing
 * every listed screen.
 */
package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yunpt.pub.YunptAppProvider;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xclcharts.App;

public class ZnpcApplication extends IMApplication {
	/**
	 * The running application (set in onCreate), the same object IMApplication.getInstance returns.
	 */
	private static ZnpcApplication instance;
	/**
	 * Separate from IMApplication.context, but onCreate assigns it the same application context.
	 */
	public static Context context;
	private static Activity mainActivity;
	public static final String DEFAULKMH = "defaultKmh";
	public static boolean blueTheme = true;
	public static boolean isLogin = false;
	private static int rkkm;
	private static int rkbj;

	public static int getRkkm() {
		return rkkm;
	}

	public static void setRkkm(int rkkm) {
		ZnpcApplication.rkkm = rkkm;
	}

	public static int getRkbj() {
		return rkbj;
	}
	public static void setRkbj(int rkbj) {
		ZnpcApplication.rkbj = rkbj;
	}

	/**
	 * Same lazy pattern as the base getInstance, but keyed on this class's own instance field.
	 */
	public static ZnpcApplication getInstance() {
		if (instance == null) {
			instance = new ZnpcApplication();
		}
		return instance;
	}
	public int tab = 0;

	private List<List<YXXPushMessage>> vMsg;

	public List<List<YXXPushMessage>> getvMsg() {
		return vMsg;
	}

	public void setvMsg(List<List<YXXPushMessage>> vMsg) {
		this.vMsg = vMsg;
	}

	public boolean isNotifiyEnter = false;

	public boolean isNotifiyEnter() {
		return isNotifiyEnter;
	}

	public void setNotifiyEnter(boolean isNotifiyEnter) {
		this.isNotifiyEnter = isNotifiyEnter;
	}

	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		ZnpcApplication.mainActivity = mainActivity;
	}

	public static boolean showTfb = true;

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		ZnpcApplication.isLogin = isLogin;
	}

	public static String kcId = "";

	public static String getKcId() {
		return kcId;
	}

	public static void setKcId(String kcId) {
		ZnpcApplication.kcId = kcId;
	}

	@Override
	public void onCreate() {
		// The base setup runs first, and during it the CreateAppProvider override below has
		// already installed YunptAppProvider.
		super.onCreate();
		instance = this;
		String ring = AppMethod.getRingStatus(getBaseContext());
		String shark = AppMethod.getSharkStatus(getBaseContext());
		// The notification id is "jsxx_" plus the package name, and the title is the app name
		// followed by a notice suffix.
		IMManager.setNotificationParam(getLogo(), "jsxx_" + getPackageName(), getString(getAppName()) + "通知", ring, shark);
		context = getApplicationContext();
		App.setContext(context);
		
	}

	@Override
	public void CreateAppProvider() {
		// Invoked from IMApplication.onCreate, so IMManager receives this provider instead of
		// AppProvider.
		IMManager.imAppProvider = new YunptAppProvider();
	}

	/**
	 * 各应用的logo
	 */
	protected int getLogo() {
		return R.drawable.app_logo;
	}

	protected int getAppName() {
		return R.string.app_name;
	}

	/**
	 * 添加Activity到容器中
	 * */
	@Override
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 * */
	@Override
	public void exit() {
		MobclickAgent.onKillProcess(context);
		// Unlike the base exit, this resets the unread count to 0 before finishing the screens.
		IMApplication.putNewMsgCount(0);
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity1 : activityList) {
				activity1.finish();
			}
		}
		System.exit(0);
	}

	public void setTheme() {
		// Chooses the blue or red style from the static blueTheme flag.
		if (blueTheme)
			this.setTheme(R.style.blueTheme);
		else
			this.setTheme(R.style.redTheme);
	}

	/**
	 * 通过push跳转包对应的页面
	 */
	public void showTab(String tag, int openType, boolean isNotify) {
		// Only records the request; showMainTab and showHuDongTab read tag and openType later.
		this.setTag(tag);
		this.setOpenType(openType);
	}

	public static void finishChatActivity() {
		if (getChatActivity() != null) {
			getChatActivity().finish();
		}
	}

	public void showMainTab(List<ChangeColorIconWithText> mTabIndicators, ViewPager mViewPager) {
		// Matches when tag holds the same text as the HUDONG constant.
		if (IMApplication.HUDONG.equals(this.getTag())) {
			// Needs at least three indicators. The first and third are dimmed, the second is shown
			// fully, and the pager jumps to page 1 without animation.
			mTabIndicators.get(0).setIconAlpha(0);
			mTabIndicators.get(2).setIconAlpha(0);
			mTabIndicators.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
		}
	}

}
