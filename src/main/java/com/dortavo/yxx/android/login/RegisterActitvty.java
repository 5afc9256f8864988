/*
 * Builds the first registration form in code: a spinner filled in the background from
 * RegisterQyCache, plus name and school fields. next checks the input and stores the chosen
 * TRegister_qy entry's name, url and IM app id in AppParam. It then opens RegisterQrActivity with
 * a TRegister holding the typed values. Spinner positions map directly to qyList indexes, which
 * next relies on.
 */
package com.dortavo.yxx.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.RegisterQyCache;
import com.dortavo.znpc.main.shared.model.TRegister;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册第一步：选择区域（区域列表来自 RegisterQyCache），填写姓名和学校，
 * 然后进入 RegisterQrActivity（附带 tRegister、tRegister_qy、qyList）填写账号信息并提交。
 * 所选区域与 RegisterQrActivity 中一样保存到 AppParam，注册服务因此连到该区域的服务器。
 */
public class RegisterActitvty extends BaseActivity {

	private Spinner spQy;
	private EditText etXm;
	private EditText etXx;
	/**
	 * Indexes match the spinner items, because doResult builds both from the same result.
	 */
	private ArrayList<TRegister_qy> qyList = new ArrayList<TRegister_qy>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it. Only
		// then does the custom title exist when its views are looked up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		addLabel(root, "所在区域");
		spQy = new Spinner(this);
		root.addView(spQy);
		addLabel(root, "姓名");
		etXm = new EditText(this);
		etXm.setHint("请输入真实姓名");
		root.addView(etXm);
		addLabel(root, "学校");
		etXx = new EditText(this);
		etXx.setHint("请输入学校名称");
		root.addView(etXx);
		Button btnNext = new Button(this);
		btnNext.setText("下一步");
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		root.addView(btnNext);
		setContentView(root);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		((TextView) findViewById(R.id.xsjz_center)).setText("注册");
		((ImageButton) findViewById(R.id.xsjz_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Started last, once spQy exists, because doResult sets its adapter.
		loadQys();
	}

	private void addLabel(LinearLayout root, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		root.addView(tv);
	}

	/** 区域列表可能要访问区域服务器，在后台加载 */
	private void loadQys() {
		new ProgressExecutor<List<TRegister_qy>>(this, R.drawable.progress_bar_loading) {
			@Override
			public List<TRegister_qy> execute() throws Exception {
				// The cache is refreshed only when it holds no keys; otherwise its current
				// contents are used.
				if (RegisterQyCache.cache.keys().isEmpty()) {
					RegisterQyCache.cache.refresh();
				}
				return RegisterQyCache.cache.getDefaultQys();
			}

			@Override
			public void doResult(List<TRegister_qy> result) {
				// Clearing first means a repeated load replaces the list instead of adding to it.
				qyList.clear();
				if (result != null) {
					qyList.addAll(result);
				}
				List<String> names = new ArrayList<String>();
				int selected = 0;
				String current = AppParam.getInstance().getQy();
				// Preselects the entry whose name equals the one stored in AppParam. With no match
				// the first entry stays selected, and with duplicate names the last match wins.
				for (int i = 0; i < qyList.size(); i++) {
					names.add(qyList.get(i).getQymc());
					if (qyList.get(i).getQymc() != null && qyList.get(i).getQymc().equals(current)) {
						selected = i;
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActitvty.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spQy.setAdapter(adapter);
				if (!names.isEmpty()) {
					spQy.setSelection(selected);
				} else {
					DialogUtils.showShortToast(RegisterActitvty.this, "无法获取到区域");
				}
			}
		}.start();
	}

	private void next() {
		String xm = etXm.getText().toString().trim();
		String xx = etXx.getText().toString().trim();
		int pos = spQy.getSelectedItemPosition();
		// An empty spinner reports position -1, which is rejected here along with any index beyond
		// qyList.
		if (pos < 0 || pos >= qyList.size()) {
			DialogUtils.showShortToast(this, "请选择区域！");
			return;
		}
		// Both values were trimmed, so input made only of whitespace is rejected.
		if (TextUtils.isEmpty(xm) || TextUtils.isEmpty(xx)) {
			DialogUtils.showShortToast(this, "请填写姓名和学校！");
			return;
		}
		TRegister_qy qy = qyList.get(pos);
		AppParam param = AppParam.getInstance();
		param.setQy(qy.getQymc()); // 保存区域
		param.setSpecAppUrl(qy.getQyurl()); // 保存区域url
		param.setSpecImAppID(qy.getImAppID());
		// A failed save only shows a toast. The flow still continues to the next screen with the
		// values set in memory.
		try {
			param.save();
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "区域保存失败");
		}
		TRegister register = new TRegister();
		register.setUsername(xm);
		register.setXxmc(xx);
		register.setQymc(qy.getQymc());
		register.setQyurl(qy.getQyurl());
		// The full qyList is sent along with the chosen entry.
		Intent intent = new Intent(this, RegisterQrActivity.class);
		intent.putExtra("tRegister", register);
		intent.putExtra("tRegister_qy", qy);
		intent.putExtra("qyList", qyList);
		startActivity(intent);
	}
}
