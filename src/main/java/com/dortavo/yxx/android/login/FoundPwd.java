/*
 * Password-recovery screen that takes the region list passed in the launching intent and shows the
 * names in a spinner, preselected to the region stored in AppParam. On submit it asks
 * PwdRetrieveService to send a new password by phone or email. onCreate must fill list and qy
 * before initView, initViewData and initListener run, because the adapter and preselection read
 * them and initView supplies the views they use. Choosing a region writes its name, URL and IM app
 * id back into AppParam and saves it.
 */
package com.dortavo.yxx.android.login;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.sms.PwdRetrieveService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class FoundPwd extends BaseActivity {
	private EditText etYhm;
	private EditText etPhoto;
	private EditText etDzyx;
	private Button btnTj;
	private Spinner spQy;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TRegister_qy qy;
	private List<TRegister_qy> qyList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.find_pwd);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// The launching intent has to put the region list in its extras under qyList; if that
		// value is null the screen only shows a toast and no views are wired.
		qyList = (List<TRegister_qy>) getIntent().getExtras().get("qyList");
		if (qyList != null) {
			for (TRegister_qy g : qyList) {
				list.add(g.getQymc());
				// Picks the entry whose name matches the region currently stored in AppParam; with
				// duplicate names the last one wins, and qy stays null when none matches.
				if (g.getQymc().equals(
						AppParam.getInstance().getQy())) {
					qy = g;
				}
			}
			initView();
			initViewData();
			initListener();
		} else {
			DialogUtils.showLongToast(this, "无法获取到区域");
		}

	}

	private void initView() {
		TextView center = (TextView) findViewById(R.id.xsjz_center);
		center.setText("找回密码");
		ImageButton bt_back = (ImageButton) findViewById(R.id.xsjz_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				FoundPwd.this.onBackPressed();
			}
		});
		etDzyx = (EditText) findViewById(R.id.et_find_ped_dzyx);
		etYhm = (EditText) findViewById(R.id.et_find_ped_yhm);
		etPhoto = (EditText) findViewById(R.id.et_find_ped_sjh);
		btnTj = (Button) findViewById(R.id.btn_find_ped_tj);
		spQy = (Spinner) findViewById(R.id.sp_find_ped_qy);
	}

	private void initViewData() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spQy.setAdapter(adapter);
		// This falls back to position 0 (also when no region was chosen yet). If two regions
		// share a name, the last match wins.
		int p = 0;
		for (int i = 0; i < qyList.size(); i++) {
			if (qy != null && qy.getQymc().equals(qyList.get(i).getQymc())) {
				p = i;
			}
		}
		spQy.setSelection(p);
	}

	private void initListener() {
		spQy.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The spinner holds only names, so the chosen name is mapped back to its
				// TRegister_qy by scanning qyList.
				String g = (String) arg0.getItemAtPosition(position);
				for (TRegister_qy gr : qyList) {
					if (g.equals(gr.getQymc())) {
						qy = gr;
					}
				}
				// The region name, service URL and IM app id are saved together; a failed save or
				// a missing AppParam only shows a toast and leaves the selection in place.
				AppParam appParam = AppParam.getInstance();
				if (appParam != null) {
					AppParam.getInstance().setQy(qy.getQymc());
					AppParam.getInstance().setSpecAppUrl(qy.getQyurl());
					AppParam.getInstance()
							.setSpecImAppID(qy.getImAppID());
					try {
						AppParam.getInstance().save();
					} catch (Exception e) {
						DialogUtils.showShortToast(FoundPwd.this, "区域保存失败");
					}
				} else {
					DialogUtils.showShortToast(FoundPwd.this, "区域保存失败");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		btnTj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
						// Username is required, then at least one of phone and email; for example,
						// username filled, phone filled and email empty gives an empty isE, and
						// the request starts.
						if (!"".equals(etYhm.getText().toString())) {
							if (!"".equals(etPhoto.getText().toString())
									|| !"".equals(etDzyx.getText().toString())) {
								// isE stays empty when no email is typed, becomes true for a valid
								// address and something else for an invalid one; only empty or
								// true lets the request start at the check below.
								String isE = "";
								if (!"".equals(etDzyx.getText().toString())) {
									boolean b = AppMethod.isEmail(etDzyx
											.getText().toString());
									if (b) {
										isE = "true";
									} else {
										isE = "flase";
									}
								}
								ProgressExecutor<String> sendEmail = new ProgressExecutor<String>(
										FoundPwd.this,
										R.drawable.progress_bar_loading) {

									@Override
									public String execute() throws Exception {
										// Sends all three fields as typed, empty ones included.
										return ClientFactory
												.createService(
														PwdRetrieveService.class)
												.sendPwd2MobileOrEmail(
														etYhm.getText()
																.toString(),
														etPhoto.getText()
																.toString(),
														etDzyx.getText()
																.toString());
									}

									@Override
									public void doResult(String result) {
										// Result 0 means the password was mailed, 1 means it was
										// sent by SMS, and any other string is shown to the user
										// as the message itself.
										if ("0".equals(result)) {
											DialogUtils.showShortToast(
													FoundPwd.this,
													"新密码已发送至您的电子邮箱，请注意查收！");
										} else if ("1".equals(result)) {
											DialogUtils.showShortToast(
													FoundPwd.this,
													"新密码已通过短信方式发送至您的手机，请注意查收！");
										} else {
											DialogUtils.showShortToast(
													FoundPwd.this, result);
										}
									}
								};
								if ("true".equals(isE) || "".equals(isE)) {
									sendEmail.start();
								} else {
									DialogUtils.showShortToast(FoundPwd.this,
											"电子邮箱不符合格式！");
								}
							} else {
								DialogUtils.showShortToast(FoundPwd.this,
										"手机或电子邮箱至少需要填写其中一项！");
					}
				} else {
					DialogUtils.showShortToast(FoundPwd.this, "用户名不能为空！");
				}
			}
		});
	}
}
