/*
 * Shows the step that confirms a registration. The registration and region objects passed in the
 * launching intent fill the read-only name, school and region fields, and the user types a mobile
 * number, email, account and password. Each focus change on the mobile, email or account field
 * starts a server check. Its result sets a flag and marks the field red with a clear icon, and the
 * register button will not submit while any flag is set. Tapping the region opens a popup built
 * from the passed region list, and the chosen region replaces the current one and is saved to the
 * app parameters.
 */
package com.dortavo.yxx.android.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc.main.client.service.RegisterService;
import com.dortavo.znpc.main.shared.model.TRegister;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册确认类
 */
public class RegisterQrActivity extends BaseActivity {
	private TextView tvXm;
	private TextView tvXx;
	private TextView tvDq;
	private EditText etSj;
	private EditText etEmail;
	private EditText etDlzh;
	private EditText etMm;
	private EditText etQrmm;
	private Button btnZc;
	private PopMenu menu;

	private ImageView ivSj;
	private ImageView ivDzyx;
	private ImageView ivDlzh;
	/**
	 * Region currently chosen. It starts as the intent extra and is replaced by a popup pick, and
	 * its url and name are copied into tRegister only when registration runs.
	 */
	private TRegister_qy tRegister_qy;
	private TRegister tRegister;
	
	/**
	 * Popup rows are built from this list in order, so a clicked row index is also an index into
	 * this list.
	 */
	private List<TRegister_qy> qyList;
	/**
	 * Results of the latest server checks. They start false, so a field whose check never ran or
	 * has not yet finished does not block registration.
	 */
	private boolean isRegMobile;
	private boolean isRegDzyx;
	private boolean isRegDlzh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView, and the
		// custom title layout can only be set after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_queren);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		// initData must come first because initViewData reads tRegister, and initView must run
		// before initViewData and initListener because they use the looked-up views.
		initData();
		initView();
		initViewData();
		initListener();
	}

	/**
	 * @Description 初始化数据
	 */
	private void initData() {
		// The launching intent must carry extras under these three keys; each value is read back
		// as a serialized object and cast.
		tRegister = (TRegister) getIntent().getExtras().get("tRegister");
		tRegister_qy = (TRegister_qy) getIntent().getExtras().get("tRegister_qy");
		qyList = (List<TRegister_qy>) getIntent().getExtras().get("qyList");
	}

	/**
	 * @Description 初始化界面
	 */
	private void initView() {
		tvXm = (TextView) findViewById(R.id.et_reg_qr_ksxm);
		tvXx = (TextView) findViewById(R.id.et_reg_qr_xx);
		tvDq = (TextView) findViewById(R.id.sp_reg_qr_dq);
		etSj = (EditText) findViewById(R.id.et_reg_qr_sjhm);
		etEmail = (EditText) findViewById(R.id.et_reg_qr_dzyx);
		etDlzh  = (EditText) findViewById(R.id.et_reg_qr_dlzh);
		etMm  = (EditText) findViewById(R.id.et_reg_qr_mm);
		etQrmm  = (EditText) findViewById(R.id.et_reg_qr_qrmm);
		btnZc  = (Button) findViewById(R.id.btn_reg_qr_zc);
		ivSj = (ImageView) findViewById(R.id.img_reg_qr_sjhm_sfcz);
		ivDzyx = (ImageView) findViewById(R.id.img_reg_qr_dzyx_sfcz);
		ivDlzh = (ImageView) findViewById(R.id.img_reg_qr_dlzh_sfcz);
		TextView textView = (TextView) findViewById(R.id.xsjz_center);
		textView.setText("注册");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * @Description  初始化视图中的数据
	 */
	private void initViewData() {
		// When no registration object was passed, the three fields keep their layout text, but the
		// region popup is still wired below.
		if (tRegister != null) {
			tvXm.setText(tRegister.getUsername());
			tvXx.setText(tRegister.getXxmc());
			tvDq.setText(tRegister.getQymc());
		}
		tvDq.setOnClickListener(new DqPop());
	}

	/**
	 * @Description 初始化监听器
	 */
	private void initListener() {
		btnZc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only exactly empty text is rejected, so a field holding spaces passes this check
				// and is sent as typed.
				if ("".equals(etSj.getText().toString())
						|| "".equals(etEmail.getText().toString())
						|| "".equals(etDlzh.getText().toString())
						|| "".equals(etMm.getText().toString())
						|| "".equals(etQrmm.getText().toString())) {
					DialogUtils.showShortToast(RegisterQrActivity.this,
					"请完整填写注册信息！");
				} else {
					if (etMm.getText().toString().equals(etQrmm.getText().toString())){
						// The task is built before the duplicate flags are checked, but it is
						// started only when none is set. doResult receives the Short that execute
						// returns.
						ProgressExecutor<Short> doRegister = new ProgressExecutor<Short>(
								RegisterQrActivity.this, R.drawable.progress_bar_loading){

									@Override
									public Short execute() throws Exception {
										// Region data is taken from tRegister_qy at submit time,
										// so a region picked in the popup overrides the one shown
										// on entry.
										tRegister.setQyurl(tRegister_qy.getQyurl());
										tRegister.setQymc(tRegister_qy.getQymc());
										tRegister.setMobile(etSj.getText().toString());
										tRegister.setEmail(etEmail.getText().toString());
										tRegister.setAccount(etDlzh.getText().toString());
										tRegister.setPwd(etMm.getText().toString());
										try {
											RegisterService registerService = (RegisterService) ClientFactory
													.createService(RegisterService.class);
											registerService.doRegister(tRegister);
											// 0 means the service call returned and 1 means it
											// threw. For example, a network exception yields 1 and
											// the "registration failed" toast.
											return 0;
										} catch (Exception e) {
											return 1;
										}
									}

									@Override
									public void doResult(Short t) {
										if(t == 0){
											DialogUtils.showShortToast(RegisterQrActivity.this, "完成注册！");
										}else{
											DialogUtils.showShortToast(RegisterQrActivity.this, "注册失败！");
										}
									}
							
								};
						// Uses the flags as left by the most recently finished focus-change
						// checks.
						if(isRegMobile || isRegDzyx || isRegDlzh){
							DialogUtils.showShortToast(RegisterQrActivity.this, "注册信息有误请重新输入！");
						}else{
							doRegister.start();
						}
					} else {
						DialogUtils.showShortToast(RegisterQrActivity.this,
								"确认密码与密码不一致，请检查确认！");
					}
				}
			}
		});
		etSj.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is never read, so both gaining and losing focus send the current text,
				// even when empty, to the server.
				ProgressExecutor<Boolean> isRegisterMobile = new ProgressExecutor<Boolean>(
						RegisterQrActivity.this, R.drawable.progress_bar_loading){

							@Override
							public Boolean execute() throws Exception {
								RegisterService registerService = (RegisterService) ClientFactory
										.createService(RegisterService.class);
								return registerService.isRegisterMobile(etSj.getText().toString());
							}	
							
							@Override
							public void doResult(Boolean t) {
								// Tapping the clear icon empties the field but leaves this flag
								// true. Only a later check that returns false clears it, for
								// example when focus leaves the field after a new number is typed.
								isRegMobile = t;
								if(isRegMobile){
									ivSj.setVisibility(View.VISIBLE);
									etSj.setTextColor(Color.RED);
									DialogUtils.showShortToast(RegisterQrActivity.this, "该手机号码已经注册！");
									// A new listener replaces the previous one each time a
									// duplicate is found. It only clears the text.
									ivSj.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											etSj.setText("");
										}
									});
								}else{
									etSj.setTextColor(Color.BLACK);
									ivSj.setVisibility(View.GONE);
								}
							}
				};
				isRegisterMobile.start();
			}
		});
		// Same check-and-mark pattern as the mobile field, driving isRegDzyx.
		etEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ProgressExecutor<Boolean> isRegisterEmail = new ProgressExecutor<Boolean>(
						RegisterQrActivity.this, R.drawable.progress_bar_loading){

							@Override
							public Boolean execute() throws Exception {
								RegisterService registerService = (RegisterService) ClientFactory
										.createService(RegisterService.class);
								return registerService.isRegisterEmail(etEmail.getText().toString());
							}	
							
							@Override
							public void doResult(Boolean t) {
								isRegDzyx = t;
								if(isRegDzyx){
									ivDzyx.setVisibility(View.VISIBLE);
									etEmail.setTextColor(Color.RED);
									DialogUtils.showShortToast(RegisterQrActivity.this, "该邮箱已经注册！");
									ivDzyx.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											etEmail.setText("");
										}
									});
								}else{
									ivDzyx.setVisibility(View.GONE);
									etEmail.setTextColor(Color.BLACK);
								}
							}
				};
				isRegisterEmail.start();
			}
		});
		// Same check-and-mark pattern, driving isRegDlzh from the account text.
		etDlzh.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ProgressExecutor<Boolean> isRegisterAccount = new ProgressExecutor<Boolean>(
						RegisterQrActivity.this, R.drawable.progress_bar_loading){

							@Override
							public Boolean execute() throws Exception {
								RegisterService registerService = (RegisterService) ClientFactory
										.createService(RegisterService.class);
								return registerService.isRegisterAccount(etDlzh.getText().toString());
							}	
							
							@Override
							public void doResult(Boolean t) {
								isRegDlzh = t;
								if(isRegDlzh){
									ivDlzh.setVisibility(View.VISIBLE);
									etDlzh.setTextColor(Color.RED);
									DialogUtils.showShortToast(RegisterQrActivity.this, "该账号已经注册！");
									ivDlzh.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											etDlzh.setText("");
										}
									});
								}else{
									ivDlzh.setVisibility(View.GONE);
									etDlzh.setTextColor(Color.BLACK);
								}
							}
				};
				isRegisterAccount.start();
			}
		});
	}
	
	// 获取地区数据
	private List<Map<String, Object>> getData() {
		// Each map holds only the region name under "key", one per region in qyList order. An
		// empty qyList gives an empty popup.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (TRegister_qy qy : qyList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", qy.getQymc());
			list.add(map);
		}
		return list;
	}

	// 地区选择项被点击
	class ListClickListenerDq implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Valid because getData lists regions in the same order as qyList.
			tRegister_qy = qyList.get(index);
			tvDq.setText(tRegister_qy.getQymc());
			// The region name, url and IM app id go into the shared AppParam instance before it is
			// saved.
			AppParam.getInstance().setQy(tRegister_qy.getQymc()); // 保存区域
			AppParam.getInstance().setSpecAppUrl(tRegister_qy.getQyurl()); // 保存区域url
			AppParam.getInstance().setSpecImAppID(tRegister_qy.getImAppID());
			try {
				AppParam.getInstance().save();
			} catch (Exception e) {
				DialogUtils.showShortToast(RegisterQrActivity.this, "区域保存失败");
			}
			// menu is always set here, because this listener is created only inside DqPop, which
			// assigns menu first.
			menu.closeMenu();
		}

	}

	// 地区下拉列表
	class DqPop implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each tap builds a fresh menu from the current qyList. It passes element 0 of the
			// array from AppMethod.getWidthandHeight and stores the menu so that an item click can
			// close it.
			menu = new PopMenu(v, RegisterQrActivity.this,
					getData(), new ListClickListenerDq(),
					AppMethod.getWidthandHeight(RegisterQrActivity.this)[0]);
			menu.changPopState(v);
		}
	}
}
