/*
 * Application object that sets up image loading, crash handling and the messaging layer when the
 * process starts, and keeps app-wide state in static and instance fields. onCreate first stores
 * itself as the instance and opens the "newMsg" preferences. It then registers a lifecycle
 * callback that drops destroyed activities from activityList, and installs providers that
 * IMManager calls to read group ids and user and group names from the friend and group caches.
 * Screens add themselves to activityList through addActivity, and exit() finishes every listed
 * screen before ending the process. openType and tag carry a pending tab choice that the show*Tab
 * methods read.
 */
package com.dortavo.yxx.android.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.controls.fresco.config.ImageLoaderConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.application.exception.CrashHandler;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.im.PushMessageBroadcastReceiver;
import com.dortavo.yxx.im.service.AppProvider;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.umeng.analytics.MobclickAgent;

import eb.android.EBApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IMApplication extends EBApplication {
	/**
	 * Chat screen recorded through setChatActivity; finishChatActivity finishes it but leaves this
	 * reference set.
	 */
	private static Activity chatActivity;
	/**
	 * 页面集合
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Set to the running application in onCreate; getInstance creates a bare object only if it is
	 * asked before that.
	 */
	private static IMApplication instance;

	public DataKmZf kmzf;
	/**是否有升级 true为有升级*/
	public boolean isUpdate = false;
	
	/**
	 * Static so it can be reached without an instance; it is null until onCreate runs.
	 */
	public static Context context;
	/**
	 * Private preferences file "newMsg", opened in onCreate; the unread count lives under the key
	 * "newMsgCount".
	 */
	public static SharedPreferences shareNewMsg;
	/**1:新消息，2：联系人*/
	public int openType = 0;
	/**
	 * Name of the top menu to show. It starts as SHOUYE, and showMainTab compares it with HUDONG.
	 */
	public String tag = SHOUYE;
	public List<String> listContent = new ArrayList<String>();

	/** 顶部首页菜单 */
	public static final String SHOUYE = "首页";
	public static final String HUDONG = "互动";
	public static final String ZIXUN = "资讯";
	public static final String TS = "提升";

	/** 首页部分特殊单选对话框选项 */
	public static final String ZHIYUAN = "资源";
	public static final String XUEYE = "学业";
	public static final String CUOTIBEN = "错题本";
	public static final String JHY = "加好友";
	public static final String FQQL = "发起群聊";
	public static final String FTZ = "发通知";
	public static final String BZZY = "布置作业";
	public static final String SHEZHI = "设置";
	public static final String XGMM = "修改密码";
	public static final String SZ = "设置";
	public static final String QHHZ = "切换孩子";
	public static final String QHNJ = "切换年级";
	public static final String XGCS = "修改默认参数";
	/**
	 * These ints double as ViewPager page indices, because showHuDongTab passes openType straight
	 * to setCurrentItem: TONGZHI opens page 0 and LIANXIREN opens page 2.
	 */
	public static final int TONGZHI = 0;// 通知
	public static final int HUIHUA = 1;// 1:新消息，2：联系人
	public static final int LIANXIREN = 2;// 1:新消息，2：联系人
	/**
	 * Value written back into openType after a tab move; it is not one of the three page indices
	 * above.
	 */
	public static final int NO_SCROLL_TAB = 22;// 如果是通知或者聊天设置tab的index其他都是默认
	/**
	 * showHuDongTab returns without moving when openType equals this; showExtendsOAHuDongTab has
	 * no such check.
	 */
	public static final int EXTENDS_OA_HUIHUA = 10;// 延伸OA进入群聊

	public static final String EXIT = "安全退出";

	public static final String EWMDL="二维码登录";
	/**添加好友*/
	public static final String MSG_ADDFRIEND_CF = "已经是好友，无需重复申请";
	public static final String MSG_ADDFRIEND_YFSSQ = "已发送申请";
	/**设置邀请码**/
	public static final String SZYQM="设置邀请码";
	/**加入群组**/
	public static final String JRQZ="加入群组";
	/**
	 * Returns the object stored by onCreate. If it is called earlier, it creates a plain
	 * IMApplication whose onCreate has not run, so context and shareNewMsg are still null.
	 */
	public static IMApplication getInstance() {
		if (instance == null) {
			instance = new IMApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so from here on getInstance returns this running object.
		instance = this;
		Fresco.initialize(getApplicationContext(), ImageLoaderConfig.getImagePipelineConfig(getApplicationContext()));
		shareNewMsg = getSharedPreferences("newMsg", Context.MODE_PRIVATE);
		context=getApplicationContext();
		// A destroyed screen leaves the list, so the list holds only open screens.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		// Virtual call: a subclass override decides which provider IMManager gets, and that
		// override runs during this base setup.
		CreateAppProvider();

		// Each provider rebuilds its result from the caches on every call, so IMManager sees the
		// current cache contents; a null cache list yields an empty result.
		IMManager.qunProvider = new IMManager.QunProvider() {
			@Override
			public List<String> provideQun() {
				List<String> vQun = new ArrayList<String>();
				List<IM_Qun> v = IMQunAndDiscusCache.cache.values();
				if (v != null) {
					for (IM_Qun q : v) {
						vQun.add(q.getQid());
					}
				}
				return vQun;
			}
		};

		IMManager.userNameProvider = new IMManager.UserNameProvider() {
			@Override
			public Map<String, String> provideUserName() {
				Map<String, String> mUser = new HashMap<String, String>();
				// Friends go in first and group members after, so an id present in both keeps the
				// member's name. For example, friend u1→A and then member u1→B leaves u1→B.
				List<IM_Group> vGroup = IMFriendCache.cache.values();
				if (vGroup != null) {
					for (IM_Group g : vGroup) {
						List<IM_Friend> vFriend = g.listFriend();
						if (vFriend != null) {
							for (IM_Friend f : vFriend) {
								mUser.put(f.getFriendid(), f.getXm());
							}
						}
					}
				}
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if (vQun != null) {
					for (IM_Qun q : vQun) {
						List<IM_Qun_Member> vMember = q.getMember();
						if (vMember != null) {
							for (IM_Qun_Member m : vMember) {
								mUser.put(m.getUserid(), m.getXm());
							}
						}
					}
				}
				return mUser;
			}
		};

		IMManager.qunNameProvider = new IMManager.QunNameProvider() {
			@Override
			public Map<String, String> provideQunName() {
				Map<String, String> mName = new HashMap<String, String>();
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if (vQun != null) {
					for (IM_Qun q : vQun) {
						mName.put(q.getQid(), q.getMc());
					}
				}
				return mName;
			}
		};

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// Only the process whose name equals getIMPackageName registers the push receiver. Any
		// other process, or a null name when the pid is not found, skips it.
		String name = getProcessName(context, android.os.Process.myPid());
		if (name != null && name.equals(getIMPackageName())) {// 相同包名才启用即时通讯功能
			IMManager.registerMsgBroadCastReceiver(new PushMessageBroadcastReceiver());
		}

	}

	public static int getNewMsgCount() {
		// Returns 0 when nothing has been stored. shareNewMsg is assigned in onCreate, so the
		// application must have started before this is called.
		int num = shareNewMsg.getInt("newMsgCount", 0);
		return num;
	}

	public static void putNewMsgCount(int newMsgCount) {
		SharedPreferences.Editor editor = shareNewMsg.edit();
		// commit writes the value before returning.
		editor.putInt("newMsgCount", newMsgCount);
		editor.commit();
	}

	/**
	 * 获取即时通讯的包名 获取自己app的包名
	 * 
	 * @return String
	 */
	public String getIMPackageName() {
		// Fixed string that onCreate compares with the current process name; a subclass can
		// override it.
		return "com.dortavo.yxx.android";
	}

	/**
	 * 创建AppProvider对象
	 */
	public void CreateAppProvider() {
		// Called from onCreate. Subclasses override it to install a different provider.
		IMManager.imAppProvider = new AppProvider();
	}
	/**
	 * 添加Activity到容器中
	 * */
	public void addActivity(Activity activity) {
		// Called from each base activity's onCreate. Adding the same activity twice lists it
		// twice; removal happens in the destroy callback registered in onCreate.
		activityList.add(activity);
	}

	public void exit() {
		// Analytics is told first, then every listed screen is finished, then the process ends
		// with status 0.
		MobclickAgent.onKillProcess(context);
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity1 : activityList) {
				activity1.finish();
			}
		}
		System.exit(0);
	
	}

	public void showHuDongTab(ViewPager mViewPager)
			throws Exception, Error {
		// The pending openType is used as a page index and is then reset to NO_SCROLL_TAB so the
		// request does not repeat. For example, openType 2 shows page 2, after which openType
		// becomes 22.
		int openType = this.getOpenType();
		if (openType == EXTENDS_OA_HUIHUA) {
			return;
		}
		try {
			mViewPager.setCurrentItem(openType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setOpenType(NO_SCROLL_TAB);
	}
	public void showExtendsOAHuDongTab(ViewPager mViewPager)
			throws Exception, Error {
		// Same as showHuDongTab but without the EXTENDS_OA_HUIHUA early return, so openType 10 is
		// used as the page index.
		int openType = this.getOpenType();
		try {
			mViewPager.setCurrentItem(openType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setOpenType(NO_SCROLL_TAB);
	}
	public static String getProcessName(Context cxt, int pid) {
		// Scans the running processes for the matching pid. It returns null if the list is null or
		// no entry matches.
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	public static Activity getChatActivity() {
		return chatActivity;
	}
	public static void setChatActivity(Activity chatActivity) {
		IMApplication.chatActivity = chatActivity;
	}
	public static void finishChatActivity(){
		if(getChatActivity()!=null){
			getChatActivity().finish();
		}
	}
	public int getOpenType() {
		return openType;
	}
	public void setOpenType(int openType) {
		this.openType = openType;
	}
	public List<String> getListContent() {
		return listContent;
	}
	public void setListContent(List<String> listContent) {
		this.listContent = listContent;
	}
	public  DataKmZf getKmzf() {
		return kmzf;
	}
	public  void setKmzf(DataKmZf kmzf) {
		this.kmzf = kmzf;
	}
	public List<Activity> getActivityList() {
		return activityList;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
