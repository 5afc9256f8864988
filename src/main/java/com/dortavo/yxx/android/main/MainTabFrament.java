/*
 * Home-tab fragment that shows an auto-scrolling image banner, a grid of app entries and a
 * pull-to-refresh layout, all fed from a server app list cached in a local SQLite table. The view
 * is inflated once. lazyLoad then builds the UI, refreshes and wires listeners a single time, once
 * the fragment is both prepared and visible. refresh downloads the list, rewrites index_db and
 * re-reads it through getLocalData, which sorts rows into the ads, funcs and notices lists. Banner
 * and grid taps both go through getIntent, which picks how to launch an entry from its lx and dkfs
 * values, while a Timer advances the banner every five seconds.
 */
package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperYunptIndex;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.dortavo.yxx.android.view.banner.ADInfo;

import eb.android.DialogUtils;
import eb.android.DownloadExecutor;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.sso.service.SsoApp;
import eb.sso.service.SsoService;
import eb.sso.service.SsoUtils;
import eb.user.LoginService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one inflated view across view re-creation. Banner, grid and timer state live in instance
 * fields shared by the callbacks below.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class MainTabFrament extends BaseFragment {
	public static final String CTBACT = "myapp-ctb";
	public static final String XYACT = "myapp-xy";
	public static final String JYHDACT = "myapp-jyhd";
	public static final String TSACT = "myapp-ts";
	public static final String ZYACT = "myapp-zy";
	public static final String WEB = "web";
	public static final String H5 = "h5";
	public static final String H5_SSO = "h5-sso";
	private GridView gridview;

	// getLocalData clears and refills these lists from the wz column. funcs is the same list
	// object the grid adapter reads, so changes to it show in the grid.
	private List<SsoApp> ads = new ArrayList<SsoApp>();
	private List<SsoApp> funcs = new ArrayList<SsoApp>();
	private List<SsoApp> notices = new ArrayList<SsoApp>();

	// Banner entries built by getLocalData. That method appends without clearing, so callers must
	// clear this list first or the banners repeat.
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	// Fallback banner list, used only when the cache holds no ad rows; it keeps the banner from
	// ever being empty.
	private String[] imageUrls = new String[] { "http://www.school-portal.example/public/app/cjfx.png" };
	private ViewPager mViewPager;
	// The first min(banner count, 10) dots of allIndicator; setIndicator highlights within this
	// subset.
	private ImageView[] mIndicator;
	private ImageView[] allIndicator;

	private View mFragmentView;
	// Set on first inflate. lazyLoad refuses to run before it is true, because initView needs
	// mFragmentView.
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	private SwipeRefreshLayout srlRefresh;
	private String userId = "";
	private boolean isUpLayout;
	private boolean isNoUser;
	private TextView mTitle;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i("push", "MainTabFragment:onAttach");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("push", "MainTabFragment:onDeAttach");

	}

	// Inflates only on the first call. Later calls return the cached view, so UI state and data
	// survive the fragment's view being torn down.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 避免重复初始化
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.main_tab_main, container, false);
			// 标志位，标志已经初始化完成
			isPrepared = true;
			// Does nothing unless the fragment is already visible. Otherwise onVisible triggers
			// the load later.
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A View can have only one parent, and the container would throw when adding a cached view
		// still attached elsewhere, so it is detached first.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	// Loads lazily on first show, then starts the banner timer with a five-second delay and
	// period.
	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		// 开始计时滚动图片
		try {
			// A TimerTask can be scheduled only once, and a cancelled Timer rejects new tasks.
			// Either case throws IllegalStateException here and is swallowed, so on later shows
			// the task keeps its first schedule.
			mTimer.schedule(mTimerTask, 5000, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onVisible();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	// Hides the debug views, builds the banner pager and dots, and fills the grid from the local
	// cache before starting a network refresh.
	private void initView() {
		// 初始化Titlebar
		initTitle();
		// 测试按钮和测试图片
		ImageView ivTestAnim = (ImageView) mFragmentView.findViewById(R.id.iv_test_anim);
		ivTestAnim.setVisibility(View.GONE);
		Button btnTest = (Button) mFragmentView.findViewById(R.id.btn_test);
		btnTest.setText("手写笔");
		btnTest.setVisibility(View.GONE);

		Button btnTest2 = (Button) mFragmentView.findViewById(R.id.btn_test2);
		btnTest2.setText("跳转阅卷");
		btnTest2.setText("跳转测试videohtml");
		btnTest2.setVisibility(View.GONE);

		Button btnTest3 = (Button) mFragmentView.findViewById(R.id.btn_test3);
		btnTest3.setText("跳转测试voice");
		btnTest3.setVisibility(View.GONE);

		Button btnTest4 = (Button) mFragmentView.findViewById(R.id.btn_test4);
		btnTest4.setText("xmltest");
		btnTest4.setVisibility(View.GONE);

		btnTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btnTest2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArMark();
			}
		});

		btnTest3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btnTest4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 初始化广告数据
		// 顶部image
		allIndicator = new ImageView[] { (ImageView) mFragmentView.findViewById(R.id.dot_indicator1), (ImageView) mFragmentView.findViewById(R.id.dot_indicator2), (ImageView) mFragmentView.findViewById(R.id.dot_indicator3), (ImageView) mFragmentView.findViewById(R.id.dot_indicator4), (ImageView) mFragmentView.findViewById(R.id.dot_indicator5), (ImageView) mFragmentView.findViewById(R.id.dot_indicator6), (ImageView) mFragmentView.findViewById(R.id.dot_indicator7), (ImageView) mFragmentView.findViewById(R.id.dot_indicator8), (ImageView) mFragmentView.findViewById(R.id.dot_indicator9), (ImageView) mFragmentView.findViewById(R.id.dot_indicator10), };

		mViewPager = (ViewPager) mFragmentView.findViewById(R.id.ll_main_img_view_pager);
		// Down or move pauses auto-scroll through mIsUserTouched, and up resumes it. Returning
		// false leaves the swipe to the pager itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mIsUserTouched = true;
					break;
				case MotionEvent.ACTION_UP:
					mIsUserTouched = false;
					break;
				}
				return false;
			}

		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				mBannerPosition = pos;
				setIndicator(pos);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		srlRefresh = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_maintab_refresh);

		if (LoginUser.user != null) {
			userId = LoginUser.user.getUserid();
		}
		getLocalData();
		initLunBoImg();
		gridview = (GridView) mFragmentView.findViewById(R.id.gv_main_tab);

		// When the cache has no function rows, adds one placeholder with lx 0. FuncsAdapter draws
		// lx 0 with a built-in icon, and the label depends on the user's role.
		if (funcs.isEmpty()) {
			SsoApp index = new SsoApp();
			index.setTb("");

			if (LoginUser.isStudent() || LoginUser.isParent()) {
				index.setMc("课程");
			} else {
				index.setMc("分析");
			}
			index.setLx((short) 0);
			funcs.add(index);
		}
		
		// The adapter holds the funcs list itself, not a copy, so later getLocalData calls change
		// its data directly.
		funcsAdapter = new FuncsAdapter(funcs, getActivity());
		// 顶部功能模块
		gridview.setAdapter(funcsAdapter);

		refresh();

	}

	private BannerAdapter bannerAdapter;

	// Resizes the banner to the current infos. For example, three ads set DEFAULT_BANNER_SIZE to
	// 3, hide all ten dots, then show dots 1 to 3. A new adapter is set each time so the pager
	// rebuilds its pages.
	private void initLunBoImg() {
		DEFAULT_BANNER_SIZE = infos.size();
		for (int i = 0; i < 10; i++) {
			allIndicator[i].setVisibility(View.GONE);
		}
		mIndicator = new ImageView[Math.min(infos.size(), allIndicator.length)];
		for (int i = 0; i < mIndicator.length; i++) {
			mIndicator[i] = allIndicator[i];
			allIndicator[i].setVisibility(View.VISIBLE);
		}
		bannerAdapter = new BannerAdapter(getActivity());
		mViewPager.setAdapter(bannerAdapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 轮播 **/
	private Timer mTimer = new Timer();
	// Fake page index, 0 to 99. It is written by the timer thread and by onPageSelected.
	private int mBannerPosition = 0;
	// The pager reports 100 pages and maps each one to a real banner by modulo, which makes the
	// banner appear to loop.
	private final int FAKE_BANNER_SIZE = 100;
	// Divisor in every page-to-banner modulo. getLocalData always leaves infos with at least one
	// entry, so initLunBoImg never sets it to zero.
	private int DEFAULT_BANNER_SIZE = 0;
	private boolean mIsUserTouched = false;

	// Runs on the Timer's background thread. It computes the next index there but posts
	// setCurrentItem to the UI thread, because views may only be changed on the main thread.
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (!mIsUserTouched) {
				mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// At the last fake page it jumps without animation back into the low
						// range. With 3 banners, page 99 becomes item 2 instead of animating past
						// the end.
						if (mBannerPosition == 99) {
							mViewPager.setCurrentItem(DEFAULT_BANNER_SIZE - 1, false);
						} else {
							mViewPager.setCurrentItem(mBannerPosition);
						}
					}
				});
			}
		}
	};

	// Maps a fake page to a dot. With 3 banners, page 7 gives 7 % 3 = 1, so the second dot is
	// focused. With 12 banners, page 11 has no dot (only ten exist), and the guard leaves all dots
	// normal.
	private void setIndicator(int position) {
		int pos = position % DEFAULT_BANNER_SIZE;
		for (ImageView indicator : mIndicator) {
			indicator.setImageResource(R.drawable.dot_normal);
		}
		if (pos < mIndicator.length) {
			mIndicator[pos].setImageResource(R.drawable.dot_focused);
		}
	}

	private class BannerAdapter extends PagerAdapter {

		private Context context;

		public BannerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same modulo index picks both the image and the ad to open. When the fallback
			// banner is shown, ads is empty, so the size check makes taps do nothing.
			final int pos = position % DEFAULT_BANNER_SIZE;
			SimpleDraweeView image = ViewFactory.getSimgpleImageView(getActivity(), infos.get(pos).getIconUrl());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pos >= 0 && ads.size() > pos) {
						SsoApp info = ads.get(pos);
						getIntent(info);
					}
				}
			});
			// The pager needs the page added to the container. The view itself is returned as the
			// key, which is why isViewFromObject compares by identity.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return FAKE_BANNER_SIZE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * After each update, moves off the edge pages without animation so swiping can continue
		 * both ways. With 3 banners, page 0 becomes item 3, which shows banner 0.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			int position = mViewPager.getCurrentItem();
			if (position == 0) {
				position = DEFAULT_BANNER_SIZE;
				mViewPager.setCurrentItem(position, false);
			} else if (position == FAKE_BANNER_SIZE - 1) {
				position = DEFAULT_BANNER_SIZE - 1;
				mViewPager.setCurrentItem(position, false);
			}
		}
	}

	// Requests an SSO RPC id on a background executor. The market-page fallback runs only when
	// building or starting the executor throws.
	private void gotoArMark() {
		try {
			new ProgressExecutor<String[]>(null, R.drawable.progress_bar_loading) {
				@Override
				public String[] execute() throws Exception {
					String[] result = new String[2];
					String rpcid = ClientFactory.createService(LoginService.class).createRpcSsoLogin(null);
					result[0] = rpcid;
					return result;
				}

				@Override
				public void doResult(String[] appList) {
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			Uri uri = Uri.parse("market://details?id="+ "com.dortavo.pj.android");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}

	}

	// 刷新数据
	private void refresh() {
		// Fetches the app list in the background, then replaces the whole cache table, so only the
		// latest server list survives.
		new ProgressExecutor<List<SsoApp>>(null, R.drawable.progress_bar_loading) {

			@Override
			public List<SsoApp> execute() throws Exception {
				return ClientFactory.createService(SsoService.class).listAndroidApp("yunpt");
			}

			@Override
			public void doResult(List<SsoApp> appList) {
				String clearSql = "delete from index_db";
				// getLocalData normally sets dbHelper. This covers a result arriving before it has
				// run.
				if (dbHelper == null) {
					dbHelper = new DBHelperYunptIndex(getActivity());
				}
				dbHelper.execSQL(clearSql);

				int indexSize = appList.size();
				for (int i = 0; i < indexSize; i++) {
					SsoApp app = appList.get(i);
					ContentValues values = new ContentValues();
					values.put("appid", app.getAppid());
					values.put("lx", app.getLx());
					values.put("dkfs", app.getDkfs());
					values.put("mc", app.getMc());
					values.put("ts", app.getTs());
					values.put("ms", app.getMs());
					values.put("dz", app.getDz());
					values.put("cs", app.getCs());
					values.put("tb", app.getTb());
					values.put("pxh", app.getPxh());
					values.put("fl", app.getFl());
					values.put("gjz", app.getGjz());
					values.put("bz", app.getBz());
					values.put("xts", app.getXts());
					values.put("pts", app.getPts());
					values.put("bbh", app.getBbh());
					values.put("wz", app.getWz());
					values.put("xzdz", app.getXzdz());
					dbHelper.insert(values, "index_db");
				}
				// 加载数据库
				infos.clear();
				getLocalData();
				// Rebuilds the dots and the banner adapter for the new ad count, then redraws the
				// grid from the refilled funcs list.
				initLunBoImg();
				funcsAdapter.refreshData(funcs);
				isUpLayout = false;

				if (isNoUser) {
					DialogUtils.showShortToast(getActivity(), "用户不存在");
				}
				// Stops the pull-to-refresh spinner on both the success and the failure path.
				srlRefresh.setRefreshing(false);

			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(getActivity(), "获取首页数据异常，请下拉刷新");
				srlRefresh.setRefreshing(false);
			}
		}.start();

	}

	private DBHelperYunptIndex dbHelper;

	// Rebuilds the three lists from the cache in pxh order, so grid and banner follow that order.
	// A new helper replaces dbHelper on every call.
	private void getLocalData() {
		ads.clear();
		funcs.clear();
		notices.clear();
		String sql = "select * from index_db order by pxh";

		dbHelper = new DBHelperYunptIndex(getActivity());
		Cursor cursor = dbHelper.rawQuery(sql);
		while (cursor.moveToNext()) {
			SsoApp index = new SsoApp();
			index.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
			index.setLx(cursor.getShort(cursor.getColumnIndex("lx")));
			index.setDkfs(cursor.getShort(cursor.getColumnIndex("dkfs")));
			index.setMc(cursor.getString(cursor.getColumnIndex("mc")));
			index.setTs(cursor.getString(cursor.getColumnIndex("ts")));
			index.setDz(cursor.getString(cursor.getColumnIndex("dz")));
			index.setTb(cursor.getString(cursor.getColumnIndex("tb")));
			index.setPxh(cursor.getInt(cursor.getColumnIndex("pxh")));
			index.setBz(cursor.getString(cursor.getColumnIndex("bz")));
			index.setCs(cursor.getString(cursor.getColumnIndex("cs")));
			index.setFl(cursor.getString(cursor.getColumnIndex("fl")));
			index.setGjz(cursor.getString(cursor.getColumnIndex("gjz")));
			index.setPts(cursor.getString(cursor.getColumnIndex("pts")));
			index.setXts(cursor.getString(cursor.getColumnIndex("xts")));
			index.setBbh(cursor.getInt(cursor.getColumnIndex("bbh")));
			index.setMs(cursor.getString(cursor.getColumnIndex("ms")));
			index.setXzdz(cursor.getString(cursor.getColumnIndex("xzdz")));
			index.setWz(cursor.getString(cursor.getColumnIndex("wz")));

			// Rows with a null, empty or unlisted wz value are kept in the cache but shown
			// nowhere.
			if (index.getWz() != null && !index.getWz().isEmpty()) {
				switch (index.getWz()) {
				case "1":
					// 广告
					ads.add(index);
					break;
				case "2":
					// 功能
					funcs.add(index);
					break;
				case "3":
					// 通知
					notices.add(index);
					break;
				}
			}
		}
		cursor.close();

		// Each ad's tb, mc and dz become the banner's icon URL, caption and link, in the same
		// order as ads, which banner clicks rely on.
		if (!ads.isEmpty()) {
			for (int i = 0; i < ads.size(); i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(ads.get(i).getTb());
				info.setContent(ads.get(i).getMc());
				info.setUrl(ads.get(i).getDz());
				infos.add(info);

			}
		} else {
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setIconUrl(imageUrls[i]);
				info.setContent("图片-->" + i);
				info.setAct("");
				info.setUrl("");
				infos.add(info);
			}
		}
	}

	private FuncsAdapter funcsAdapter;

	// Grid adapter over the function entries. Its data list is the fragment's funcs object unless
	// refreshData swaps it.
	class FuncsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<SsoApp> datas;

		/**
		 * A null list becomes an empty one, so getCount never dereferences null.
		 */
		public FuncsAdapter(List<SsoApp> funcs, Context context) {
			if (funcs != null) {
				datas = funcs;
			} else {
				datas = new ArrayList<SsoApp>();
			}
			inflater = LayoutInflater.from(context);
		}

		public void refreshData(List<SsoApp> funcs) {
			datas = funcs;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a tag-held ViewHolder to avoid repeated inflation and lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_tab_main_item, null);

				holder.ivFuncPic = (SimpleDraweeView) convertView.findViewById(R.id.img_main_tab_mk_pic);

				holder.tvFuncName = (TextView) convertView.findViewById(R.id.tv_main_tab_mk_name);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			SsoApp index = datas.get(position);
			// lx 0 marks the local placeholder, which gets a bundled icon. Other entries load the
			// tb URL, falling back to the app logo when it is empty, and an empty name falls back
			// to a default label.
			if (index.getLx() == 0) {
				String title = index.getMc();
				holder.tvFuncName.setText(title);
				ImageLoader.loadDrawable(holder.ivFuncPic, R.drawable.jqqd);
			} else {
				String title = index.getMc();
				if (index.getTb() != null && !index.getTb().isEmpty()) {
					ImageLoader.loadImage(holder.ivFuncPic, index.getTb());
				}else{
					ImageLoader.loadDrawable(holder.ivFuncPic, R.drawable.app_logo);
				}

				if (title == null || "".equals(title)) {
					title = "课程";
				}
				holder.tvFuncName.setText(title);
			}

			return convertView;
		}

		class ViewHolder {
			SimpleDraweeView ivFuncPic;
			TextView tvFuncName;
		}
	}

	private void initTitle() {
		TextView userName = (TextView) mFragmentView.findViewById(R.id.edTitleText);
		if (LoginUser.user != null) {
			userName.setText(LoginUser.user.getUserName());
		}
	}

	// Runs at most once per fragment instance and only after both inflation and visibility. Either
	// onCreateView or onVisible may be the call that gets through.
	@Override
	protected void lazyLoad() {

		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		initView();
		refresh();
		initListener();
		mHasLoadedOnce = true;
	}

	private void initListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The grid position indexes funcs directly, which is valid because the adapter
				// displays that same list.
				SsoApp index = funcs.get(arg2);
				getIntent(index);

			}

		});

		srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();

			}
		});

	}

	// Chooses a launch path by lx, then dkfs. lx 1 with dkfs 0 opens HtmlMainActivity on an SSO
	// URL built from dz, and dkfs 2 opens it on the raw dz. lx 3 with dkfs 1 or 3 hands the SSO or
	// raw URL to an external viewer. lx 7 opens the raw dz in HtmlMainActivity. lx 4 opens a
	// generated scheme, and lx 11 starts the activity class named in dz. Any other pair does
	// nothing. The HtmlMainActivity branches need a logged-in LoginUser.user.
	protected void getIntent(final SsoApp info) {
		Intent intent = new Intent();
		if (info.getLx() == 1) {// web应用
			if (info.getDkfs() == 0) {
				String url = LoginUser.genSsoUrl(info.getDz());
				intent.setClass(getActivity(), HtmlMainActivity.class);
				intent.putExtra("url", url);
				String token = LoginUser.user.getUser().getToken();
				intent.putExtra("token", token);
				intent.putExtra("title", "" + info.getMc());
				intent.putExtra("downloadUrl", info.getXzdz());
				intent.putExtra("appid", info.getAppid());
				intent.putExtra("cs", info.getCs());
				intent.putExtra("appUrl", info.getDz());
				intent.putExtra("userId", LoginUser.getUserid());
				startActivity(intent);
			} else if (info.getDkfs() == 2) {
				intent.setClass(getActivity(), HtmlMainActivity.class);
				intent.putExtra("url", info.getDz());
				String token = LoginUser.user.getUser().getToken();
				intent.putExtra("token", token);
				intent.putExtra("title", "" + info.getMc());
				intent.putExtra("userId", LoginUser.user.getUserid());
				startActivity(intent);
			}
		} else if (info.getLx() == 3) {
			if (info.getDkfs() == 1) {
				String url = LoginUser.genSsoUrl(info.getDz());
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			} else if (info.getDkfs() == 3) {
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(info.getDz());
				intent.setData(content_url);
				startActivity(intent);
			}
		} else if (info.getLx() == 7) {// web应用
			String url = info.getDz();
			intent.setClass(getActivity(), HtmlMainActivity.class);
			intent.putExtra("url", url);
			String token = LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", "" + info.getMc());
			intent.putExtra("userId", LoginUser.user.getUserid());
			startActivity(intent);
		} else if (info.getLx() == 4) {// android原生应用
			new ProgressExecutor<String>(getActivity(), false, R.drawable.progress_bar_loading) {

				@Override
				public String execute() throws Exception {
					// Builds the launch URI off the UI thread, since genScheme runs inside the
					// executor's execute.
					return SsoUtils.genScheme(info);
				}

				@Override
				public void doResult(String url) {
					try {
						Uri uri = Uri.parse(url);
						// startActivity throws ActivityNotFoundException when no installed app
						// handles the scheme. The plugin package is then downloaded instead.
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							downloadAndroidApk(info);
						} catch (Exception e1) {
							DialogUtils.showShortToast(getActivity(), "插件下载地址出错，请联系管理员");
							e1.printStackTrace();
						}
					} catch (Error e) {
						e.printStackTrace();
						try {
							downloadAndroidApk(info);
						} catch (Exception e2) {
							DialogUtils.showShortToast(getActivity(), "插件下载地址出错，请联系管理员");
							e2.printStackTrace();
						}

					}
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showShortToast(getActivity(), "获取数据失败，请联系管理员");
				}

			}.start();

		} else if (info.getLx() == 11) {// android原生应用
			String activityName = info.getDz();
			String packageName = getActivity().getPackageName();
			ComponentName comp = new ComponentName(packageName, activityName);
			intent.setComponent(comp);
			startActivity(intent);
		}

	}

	// Downloads the entry's package into the user's temporary apk folder. A null xzdz throws here,
	// and getIntent turns that into a toast.
	private void downloadAndroidApk(final SsoApp info) throws Exception {

		// Takes the text after the last slash, so a URL ending in /x/app.apk gives app.apk. With
		// no slash, lastIndexOf is -1 and the whole string is used.
		String apkName = info.getXzdz().substring(info.getXzdz().lastIndexOf("/") + 1);

		String apkPath = PictureUtils.getSaveTemp(LoginUser.getUserDir(), "apk") + File.separator + apkName;

		DownloadExecutor exec = new DownloadExecutor(getActivity(), info.getXzdz(), apkPath, R.drawable.progress_bar_loading) {

			@Override
			public void doResult(Void result) {
				super.doResult(result);
			}

		};

		exec.setDialogTitle("正在下载" + info.getMc() + "包，请稍候...");
		exec.start();
	}

	// 在外部可以通过字符串获得资源id,
	public static int getResId(String variableName, Class<?> c) {
		// Reads a static int field by name, for example from an R inner class. For a static field,
		// Field.getInt ignores its object argument. Any failure, such as a missing or non-int
		// field, returns -1.
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
