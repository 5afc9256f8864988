package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.HdTabFrament;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.setting.SettingTabFrament;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.dialog.ListSelectDialog;
import com.dortavo.znfx.xz.service.XzUserService;

import eb.android.DialogAction;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/************************************************************ 科目切换设定 *****************************************************************/
	/**
	 * 切换科目广播
	 */
	public static final String TITLE_KM_CHANGE = "android.intent.action.CART_BROADCAST";
	/************************************************************ 科目切换设定 *****************************************************************/

	// 菜单项名称
	public static final String BZZY = "\u5e03\u7f6e\u4f5c\u4e1a";
	public static final String EXIT = "\u5b89\u5168\u9000\u51fa";
	public static final String FQQL = "\u53d1\u8d77\u7fa4\u804a";
	public static final String FTZ = "\u53d1\u901a\u77e5";
	public static final String JHY = "\u52a0\u597d\u53cb";
	public static final String JRQZ = "\u52a0\u5165\u7fa4\u7ec4";
	public static final String QHHZ = "\u5207\u6362\u5b69\u5b50";
	public static final String QHNJ = "\u5207\u6362\u5e74\u7ea7";
	public static final String SZ = "\u8bbe\u7f6e";
	public static final String SZYQM = "\u8bbe\u7f6e\u9080\u8bf7\u7801";
	public static final String TS = "\u63d0\u5347";
	public static final String XGCS = "\u4fee\u6539\u9ed8\u8ba4\u53c2\u6570";
	public static final String XGMM = "\u4fee\u6539\u5bc6\u7801";

	public static String iconId;
	public static byte[] b = null;
	private SharedPreferences spZyse;

    protected ImageButton btChoose;
	// 切换科目
	protected Button btnTitleKm;
	/**
	 * 弹窗页面回调
	 */
	private static final int GET_CODE = 0;
	/******************************************************************* 底部导航元素 ******************************************************************/
	protected ViewPager mViewPager;

	protected FragmentPagerAdapter mAdapter;

	protected List<Fragment> mTabs = new ArrayList<Fragment>();

	protected List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();

	/******************************************************************* 底部导航元素 ******************************************************************/

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		spZyse = getSharedPreferences("znpc_sp", Activity.MODE_PRIVATE);

		initView();
		initDatas();
		initEvent();
		//启动即时通讯
		IMManager.startService();

        ZnpcApplication.setMainActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dortavo.yxx.hudonghuihua.newmsg");
		filter.addAction("com.yunpt.main.html");
		registerReceiver(receiver, filter);

	}

    @Override
    protected void onResume() {
        super.onResume();
        initRedHot();
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
        myApp.showMainTab(mTabIndicators, mViewPager);
    }

    private void initEvent() {
		mViewPager.addOnPageChangeListener(this);

	}

	protected void initDatas() {
		MainTabFrament mainTabFrament = new MainTabFrament();
		mTabs.add(mainTabFrament);
        HdTabFrament hdFragment = new HdTabFrament();
        mTabs.add(hdFragment);

        SettingTabFrament settingTabFrament = new SettingTabFrament();
        mTabs.add(settingTabFrament);


		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

		ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_one);
		mTabIndicators.add(one);
		ChangeColorIconWithText two = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_two);
		mTabIndicators.add(two);
		ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_three);
		mTabIndicators.add(three);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);

		one.setIconAlpha(1.0f);

		btChoose = (ImageButton) findViewById(R.id.btchoose);
		btnTitleKm = (Button) findViewById(R.id.btKm);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 弹窗显示图标
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 设置监听处理
	 *
	 * @param bean
	 */
	public static void menuSettingListener(final TitleMenuBean bean,
			final Activity context, final SharedPreferences spZyse) {
		if (bean.getName().equals(XGCS)) {
		} else if (bean.getName().equals(XGMM)) {

			Intent intent = new Intent();
			intent.setClass(context, UserMsg.class);
			context.startActivity(intent);

		} else if (bean.getName().equals(EXIT)) {
			// 退出系统
			dlg = DialogUtils
					.showConfirmDialog(context, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息", new DialogAction() {
						public boolean action() {
							try {
								IMManager.stopService();
								AppMethod.exit(context, MyLoginActivity.class);
								ZnpcApplication.getInstance().exit();
							} catch (Exception e) {
								DialogUtils.showShortToast(context, "异常：" + e);
							}
							return true;
						}
					});
		}else if (bean.getName().equals(QHNJ)) {
			// 切换年级
			new ProgressExecutor<List<Map<String, Object>>>(context,
					R.drawable.progress_bar_loading) {
				Map<String, Short> map=new HashMap<String, Short>();
				public List<Map<String, Object>> execute() throws Exception {
					String userid = LoginUser.getUserid();
					List<Map<String, Object>> list = ClientFactory.createService(
							XzUserService.class).queryNjs(userid);
					return list;
				}

				public void doResult(List<Map<String, Object>> t) {
					List<String> dataList = new ArrayList<String>();
					for (int i = 0; i < t.size(); i++) {
						dataList.add(t.get(i).get("mc") + "");
						map.put(t.get(i).get("mc") + "", (Short) t.get(i)
								.get("njh"));
					}

					// 显示列表数据：
					final ListSelectDialog dialog = new ListSelectDialog(context,
							R.drawable.icon_warning, "切换年级", dataList);
					dialog.show();
					// 选择后回调处理:
					dialog.setListener(new ListSelectDialog.ListenerInterface() {
						public void doListSelect(String selectString) {
							spZyse.edit().putString(LoginUser.getUserid()+"defaultNj",  ""+map.get(selectString)).commit();
							dialog.dismiss();
						}

						@Override
						public void doClose() {
							dialog.dismiss();
						}
					});
				}
			}.start();
		}else if (bean.getName().equals(QHHZ)) {
			// 切换孩子
			String[] childName = null;
			if (context != null) {
				childName = AppMethod.getChildsName();
			}
			List<String> dataList = new ArrayList<String>();
			for (int i = 0; i < childName.length; i++) {
				dataList.add(childName[i]);
			}

			// 显示列表数据：
			final ListSelectDialog dialog = new ListSelectDialog(context,
					R.drawable.icon_warning, "选择孩子", dataList);
			dialog.show();
			// 选择后回调处理:
			dialog.setListener(new ListSelectDialog.ListenerInterface() {
				public void doListSelect(String selectString) {
					spZyse.edit().putString(LoginUser.getUserid()+"defaultChild", selectString).commit();

					// 退出应用程序
					ZnpcApplication.getInstance().exit();
					System.exit(0);

					dialog.dismiss();
				}

				@Override
				public void doClose() {
					dialog.dismiss();
				}
			});
		}else if (bean.getName().equals(BZZY)) {
			// 布置作业
		}
	}

	protected void clickTab(View v) {
		resetOtherTabs();
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		myApp.setTag(SZ);
		if (v.getId() == R.id.ccit_indicator_one) {
			mTabIndicators.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.ccit_indicator_two) {
			mTabIndicators.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.ccit_indicator_three) {
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
		}

	}


	private static Dialog dlg;

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 重置其他的Tab
	 */
	protected void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0);
		}
	}

	/**
	 * 点击touch触发的事件或者直接调用setCurrentItem，都会触发本方法
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (positionOffset > 0) {
			ChangeColorIconWithText left = mTabIndicators.get(position);
			ChangeColorIconWithText right = mTabIndicators.get(position + 1);
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}

		// 设置显示主页面时标题显示设置
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		myApp.setTag(SZ);
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		clickTab(v);
	}


	public int redHotPosition = 1;
	public void initRedHot() {
		int newMsgCount = IMApplication.getNewMsgCount();
		setRedDot(newMsgCount);
	}

	private void setRedDot(int newMsgCount){
		if (newMsgCount > 0) {
			mTabIndicators.get(redHotPosition).setRedHotAlpha(1);
		} else {
			mTabIndicators.get(redHotPosition).setRedHotAlpha(0);
		}
	}

	class NewMsgBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if ("com.yunpt.main.html".equals(intent.getAction())) {
				intent.setClass(MainActivity.this, HtmlMainActivity.class);
				startActivity(intent);
			} else if ("com.dortavo.yxx.hudonghuihua.newmsg".equals(intent.getAction())) {
				int count = intent.getExtras().getInt("count");
				setRedDot(count);
			}
		}
	}

	private long mExitTime ;
	private NewMsgBroadcastReceiver receiver = new NewMsgBroadcastReceiver();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					// 提示
					DialogUtils.showShortToast(this, "再按一次返回键退出" + getResources().getString(R.string.app_name));
					// 记录上次点击返回键的时间
					mExitTime = System.currentTimeMillis();
				} else {
					// 退出应用程序
					ZnpcApplication.getInstance().exit();
					System.exit(0);
				}
			}
		}else {
			 result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
