/*
 * Hosts the forward screen. It reads path, hhType and type from the launching intent and sets the
 * title to 转发. It then places a HuDongLianXiRenFragment into fl_hudong_lianxiren with position 22,
 * path and type as arguments. onCreate registers the activity with IMApplication, then runs view
 * binding, data loading, listeners and the fragment step in that order, so the fragment arguments
 * see the loaded extras.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.hd.lxr.v2.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hd.lxr.v2.HuDongQunzuFragment;

public class ChatForward extends FragmentActivity {
	private ImageButton ibtnBack;
	private TextView tvCenter;
	private HuDongLianXiRenFragment Lxr;
	private HuDongQunzuFragment Qunzu;
	private String path;
	private int hhType;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_forward_lianxiren);
		IMApplication.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
		addFragment();
	}

	public void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.forward_back);
		tvCenter = (TextView) findViewById(R.id.forward_center);
	}

	public void initData() {
		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// path, hhType and type.
		Bundle bundle = getIntent().getExtras();
		path=bundle.getString("path");
		hhType=bundle.getInt("hhType");
		type=bundle.getString("type");
	}

	public void initListener() {
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenter.setText("转发");
	}

	/**
	 * On the first call Lxr is null, so the fragment is created and put in with replace; a later
	 * call only shows the existing instance. hideFragments runs first, so any fragment already
	 * held is hidden before the chosen one is shown.
	 */
	public void addFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Bundle b = new Bundle();
		hideFragments(ft);
		if (Lxr == null) {
			Lxr = new HuDongLianXiRenFragment();
			b.putInt("position", 22);
			b.putString("path", path);
			b.putString("type", type);
			Lxr.setArguments(b);
			ft.replace(R.id.fl_hudong_lianxiren, Lxr);
		} else
			ft.show(Lxr);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (Lxr != null) {
			transaction.hide(Lxr);
		}
		if (Qunzu != null) {
			transaction.hide(Qunzu);
		}

	}
}
