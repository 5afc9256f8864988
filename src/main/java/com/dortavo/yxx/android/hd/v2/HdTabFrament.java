/*
 * Hosts a three-page ViewPager with a sliding tab strip, and a title bar whose overflow button
 * opens a popup menu of actions that launch other activities. The pager adapter builds all three
 * child fragments up front, each paired with a presenter and a repository from Injection, and the
 * strip takes its labels from getTtitles. The inflated view is kept in a static field, so an
 * instance whose tabs are already set reuses it across onCreateView calls. A broadcast receiver,
 * registered in onCreateView and removed in onDestroyView, switches pages on two actions. Page
 * changes and onResume both call setChildFragmentUiHidden, which marks only the current child as
 * selected.
 */
package com.dortavo.yxx.android.hd.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.hd.hh.chat.CreateTaolunzu;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaPresenter;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuihuaFragment;
import com.dortavo.yxx.android.hd.lxr.v2.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hd.lxr.v2.HuDongLianXiRenPresenter;
import com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiFragment;
import com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiPresenter;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.menu.AddNewFriendsActivity;
import com.dortavo.yxx.android.menu.ShenqingruqunActivity;
import com.dortavo.yxx.android.utils.SavePath;
import com.umeng.analytics.MobclickAgent;

import eb.android.AppParam;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HdTabFrament extends BaseFragment {

	/**
	 * Static, so it is shared by all instances and outlives any single one; onCreateView decides
	 * whether to reuse it.
	 */
	public static View mFragmentView;
	private chatBroadcastReceiver chatReceiver;
	public SharedPreferences spZyse;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	public TitltPopMenu menu;
	/**
	 * Current item position in the ViewPages.
	 */
	protected int mCurrentChildFragmentIndex=0;
	
	protected PagerSlidingTabStrips tabs;
	private hdPagerAdapter adapter;
	protected ViewPager pager;
	private static final String ARG_POSITION = "position";
	
	/**
	 * Stores the position in the arguments bundle under "position"; nothing in this class reads it
	 * back.
	 */
	public static HdTabFrament newInstance(int position) {
		HdTabFrament f = new HdTabFrament();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i("push", "HdTabFragment:onAttach");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("push", "HdTabFragment:onDeAttach");
	}
	@Override
	public void onDestroyView() {
		// Unregisters before super and clears the field, so a second onDestroyView cannot
		// unregister the same receiver twice.
		if (chatReceiver != null) {
			getActivity().unregisterReceiver(chatReceiver);
			chatReceiver = null;
		}
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A new instance always has tabs null and so inflates fresh; the same instance recreating
		// its view reuses the static view it built earlier.
		if (mFragmentView == null || tabs == null) {
			mFragmentView = inflater.inflate(R.layout.hd_tab_main, container, false);
			initView();
		}

		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned; re-adding it while still attached would throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dortavo.yxx.hudonghuihua.newmsg");
		filter.addAction("chat.finish");
		filter.addAction("tongzhi.oa");
		// chat.finish switches to page 1 and tongzhi.oa to page 0 (see chatBroadcastReceiver). A
		// receiver is registered on every call and unregistered in onDestroyView.
		chatReceiver = new chatBroadcastReceiver();
		getActivity().registerReceiver(chatReceiver, filter);
		return mFragmentView;
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		// Rechecks the inherited isVisible flag, then sends an analytics event with the role, user
		// name and fixed labels; any Throwable, such as LoginUser.user being null, is printed and
		// swallowed so the lifecycle keeps going.
		if(isVisible){
		    Log.i("push","可见");
            try{
            	String eventKey = "hudongjiazai";
                String roleName = LoginUser.getRole();
                String userName = LoginUser.user.getUserName();
                AppParam.getInstance().getQy();
                Map<String,String> map_ekv = new HashMap<String, String>();
                map_ekv.put("roleName", roleName);
                map_ekv.put("userName", userName);
                map_ekv.put("visibleFragment", "互动加载");
                map_ekv.put("level", "A");
                
                MobclickAgent.onEvent(getActivity(),eventKey,map_ekv);
            }catch (Throwable e) {
            	 e.printStackTrace();
			}
        }
	}
	
	@Override
	protected void onInvisible() {
		super.onInvisible();
		Log.i("push","不可见");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(pager!=null){
			IMApplication myApp=(IMApplication)getActivity().getApplication();
			// With openType 10 the method returns here, skipping the unread refresh and
			// onVisible below. With 22 only the tab switch is skipped.
			if(myApp.getOpenType()!=22){
				if(myApp.getOpenType()==10){
					return;
				}else{//进入互动第一模块
					try {
						// Exception and Error are both caught, so a failure while switching tabs
						// does not stop the rest of onResume.
						myApp.showHuDongTab(pager);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}
        try {
            // Runs even when pager is null, because setChildFragmentUiHidden does nothing while
            // adapter is null.
            setChildFragmentUiHidden();//更新未读消息的显示
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        
        // Fragment.isVisible() requires the fragment to be added, not hidden and attached to a
        // shown view; onVisible then also checks its own flag.
        if(isVisible()){//想要知道Fragment 的可见不可见，不能用 onResume 采用下面的方法
            onVisible();
        }
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * First clears the selected flag on every ReceiveFragment child, then sets it on the child at
	 * mCurrentChildFragmentIndex, so at most one is selected; for example, index 2 leaves pages 0
	 * and 1 false and page 2 true. An index of 3 or more makes getItem throw
	 * IndexOutOfBoundsException, which the callers catch.
	 */
	protected void setChildFragmentUiHidden() throws Exception, Error{
    	if(adapter!=null){
    		int itemCount = adapter.getCount();
        	for(int i=0; i<itemCount; i++) {
        		Fragment f = adapter.getItem(i);
        		if(f instanceof  ReceiveFragment){
        			((ReceiveFragment)f).setPagerViewSelected(false);
        		}
        	}
       	 	Fragment f = adapter.getItem(this.mCurrentChildFragmentIndex);
       	 	if(f!=null){
       	 		if(f instanceof  ReceiveFragment){
       	 			((ReceiveFragment)f).setPagerViewSelected(true);
       	 		}
       	 	}
    	}
    }
	
	@SuppressLint("NewApi")
	protected void initView() {
		// initTitle runs first, and setViewPager comes last, once the pager already has its
		// adapter and page listener.
		initTitle();
		tabs = (PagerSlidingTabStrips) mFragmentView.findViewById(R.id.hd_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) mFragmentView.findViewById(R.id.hd_pager);
		// With three pages and a limit of 1, page 1 keeps both neighbours alive, while from page 0
		// page 2 may be destroyed.
		pager.setOffscreenPageLimit(1);	//设置多预加载页面
		// Uses the activity's FragmentManager, not the child manager, and every call to initView,
		// including the one from lazyLoad, builds a new adapter with three new fragments.
		adapter = new hdPagerAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(pagerChangeListener);
		// Converts 4 dp to pixels for the current density; at density 2.0 the margin is 8 px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
		tabs.setViewPager(pager);

	}
	
	public void initTxTitle(Button btnTx){
		btnTx.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   final Intent i = new Intent();
			       startActivity(i);
			   }
		});
	};
	
	public TextView userName;
	public void initTitle() {
		// spZyse is loaded here and later handed to menuSettingListener for each menu pick.
		spZyse = getActivity().getSharedPreferences("znpc_sp",
				android.content.Context.MODE_PRIVATE);
		
		final Button btnTx = (Button) mFragmentView.findViewById(R.id.bt_user_mes);
		userName =(TextView)mFragmentView.findViewById(R.id.edTitleText);
		userName.setText("互动");
		btnTx.setVisibility(View.GONE);
		Button btnTitleKm =(Button)mFragmentView.findViewById(R.id.btKm);
		btnTitleKm.setVisibility(View.GONE);
		//更多
		ImageButton btChoose =(ImageButton)mFragmentView.findViewById(R.id.btchoose);
		
			btChoose.setOnClickListener(new View.OnClickListener() {
				// Created once per click listener and reused for every popup; it looks up the
				// clicked bean, dispatches it, then dismisses the current menu.
				AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TitleMenuBean bean = (TitleMenuBean) parent
								.getItemAtPosition(position);
						menuSettingListener(bean,getActivity(),spZyse);
						if (menu != null)
							menu.window.dismiss();
					}
				};

				@Override
				public void onClick(View v) {
					// The item list is rebuilt on every click, so the hook methods are consulted
					// again each time the menu opens.
					List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
					menuSettingList(datas);
					int popwidth = SavePath.getWidthandHeight(getActivity())[0];
					// Half of the first value from SavePath.getWidthandHeight, truncated by the
					// cast: 1080 gives 540, and 1081 also gives 540.
					popwidth = (int) ((double) popwidth * 0.5);// 定义下拉菜单宽度
					// Replaces the menu field on each click; onStop and the item listener dismiss
					// only the newest popup.
					menu = new TitltPopMenu(v, getActivity(), datas,
							chooseClickListener, popwidth);
				}
			});
		
	}
	
	// 设置下拉菜单监听事件
	public void menuSettingListener(TitleMenuBean bean, Activity context,
			SharedPreferences spZyse) {
		// Dispatches on the item's display name, so these strings must match those built in
		// menuSettingList; a name matching none does nothing. The IMApplication.JHY item is not in
		// the list built here and can only come from addTopTitleMenu or addBottomTitleMenu, which
		// are empty in this class.
		if (bean.getName().equals("发起群聊")) {
			Intent intent = new Intent();
			intent.setClass(context, CreateTaolunzu.class);
			intent.putExtra("type", "cjq");
			context.startActivity(intent);
		} else if (bean.getName().equals("加入群组")) {
			Intent intent = new Intent();
			intent.setClass(context, ShenqingruqunActivity.class);
			context.startActivity(intent);

		} else if (bean.getName().equals(IMApplication.JHY)) {
			context.startActivity(new Intent(context, AddNewFriendsActivity.class));
		}

	}

	/**
	 * Order is the top hook's items, then the two fixed items, then the bottom hook's items.
	 */
	public void menuSettingList(List<TitleMenuBean> datas) {
		addTopTitleMenu(datas);
		TitleMenuBean fqql = TitleMenuBean.setBean(
				R.drawable.icon_titlemenu_cjq, "发起群聊");
		datas.add(fqql);

		TitleMenuBean jrqz = TitleMenuBean.setBean(
				R.drawable.icon_titlemenu_czq, "加入群组");
		datas.add(jrqz);
		addBottomTitleMenu(datas);
	};
	
	/**
	 * Empty hook; items added here show after the fixed entries, just as addTopTitleMenu's show
	 * before them.
	 */
	public void addBottomTitleMenu(List<TitleMenuBean> datas) {

	}
	
	public void addTopTitleMenu(List<TitleMenuBean> datas) {

	}

	/**
	 * Titles are notice, conversation and contacts, in page order. The array length sets the
	 * adapter's page count, so it must stay at three to match the three fragments built in
	 * hdPagerAdapter, or getItem throws.
	 */
	public String[] getTtitles(){
		String TITLES[] = { "通知", "会话", "联系人" };;
		return TITLES;
    }
	
	/**
	 * Builds the three fragments eagerly in its constructor and returns the same instances from
	 * getItem; FragmentPagerAdapter only calls getItem when the manager has no fragment for that
	 * position yet. The presenters are created with each fragment and repository but are not
	 * stored here.
	 */
	public class hdPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Read once when the adapter is created, so the titles and page count are fixed for this
		 * adapter's lifetime.
		 */
		String TITLES[] = getTtitles();
        List<Fragment> fragments=new ArrayList<Fragment>();	
        
		public hdPagerAdapter(FragmentManager fm) {
			super(fm);
			 fragments.clear();
			 
			 HuDongTongZhiFragment huDongTongZhiFragment = HuDongTongZhiFragment.newInstance(0);
			 HuDongTongZhiPresenter huDongTongZhiPresenter = new HuDongTongZhiPresenter(huDongTongZhiFragment, Injection.provideHuDongTongZhiRepository(getActivity().getApplicationContext()));
			 fragments.add(huDongTongZhiFragment);
			 HuDongHuihuaFragment huDongHuihuaFragment = HuDongHuihuaFragment.newInstance(1);
			 HuDongHuiHuaPresenter huDongHuiHuaPresenter = new HuDongHuiHuaPresenter(huDongHuihuaFragment, Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()));
			 fragments.add(huDongHuihuaFragment);
			 HuDongLianXiRenFragment huDongLianXiRenFragment = HuDongLianXiRenFragment.newInstance(2);
			 HuDongLianXiRenPresenter huDongLianXiRenPresenter = new HuDongLianXiRenPresenter(huDongLianXiRenFragment, Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()));
			 fragments.add(huDongLianXiRenFragment);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
	
	@Override
	protected void lazyLoad() {
		// Rebuilds the title, tabs, pager and adapter on mFragmentView, so that view must already
		// be inflated, since initView looks up all its views there.
		initView();
		mHasLoadedOnce = true;
	}
	
	@Override
	public void onStop() {
		// Dismisses the popup before stopping so it is not left showing.
		if (menu != null) {
			menu.window.dismiss();
		}
		super.onStop();
	}
	public void changeTab(int i){
		// Any argument other than -1 selects page 1: changeTab(1) and changeTab(2) both land on
		// the conversation page. Calling it before initView has set pager throws
		// NullPointerException.
		if(i!=-1){
			pager.setCurrentItem(1);	
		}
	}
	public void changeTzTab(){
		// Selects page 0; like changeTab, it needs initView to have set pager.
		pager.setCurrentItem(0);	
	}
	/**
	 * Only onPageSelected acts; the other two callbacks just log or do nothing.
	 */
	protected ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i("push",state+"\t");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(final int position) {
			// Posting defers the index update and flag refresh until after the ViewPager's
			// selection callback returns.
			pager.post(new Runnable() {
				@Override
				public void run() {
					HdTabFrament.this.mCurrentChildFragmentIndex= position;
					try {
						setChildFragmentUiHidden();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	private class chatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("chat.finish".equals(action)){
				changeTab(1);
			}else if("tongzhi.oa".equals(action)){
				changeTzTab();
			}

		}

	}
}
