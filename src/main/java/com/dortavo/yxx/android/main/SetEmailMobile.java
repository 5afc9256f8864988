/*
 * Lets the signed-in user change the mobile number or email on their account, and leave the app
 * from this screen. onCreate sets up a custom title bar and wires the buttons. A confirm tap runs
 * btOkListener, which checks the input and starts ChangePwd. ChangePwd calls
 * UserService.changeMobileEmail behind a progress indicator and turns the returned code into a
 * dialog or a toast. A success dialog leads through btDialogOkListener to MainActivity. Both the
 * title-bar back button and the exit button shut down the IM service and the whole application,
 * not just this activity.
 */
package com.dortavo.yxx.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.user.UserService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetEmailMobile extends Activity {

	private EditText edEmail, edTel;
	private Button btOk, btnExit;
	private ImageButton btBack;
	private TextView edTitle;
	protected Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉系统默认标题栏
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, and the custom title
		// layout can only be set after it; otherwise the system default title bar would stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_email_mobile);
		// 自定义标题栏
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initView();
		initListener();
	}

	private void initView() {
		edTel = (EditText) findViewById(R.id.ed_tel);
		edEmail = (EditText) findViewById(R.id.ed_email);
		btOk = (Button) findViewById(R.id.bt_change_pwd_ok);
		btnExit = (Button) findViewById(R.id.bt_exit);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("修改手机号码邮箱");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {// 返回按键监听

					@Override
					public void onClick(View v) {
						// Confirming does not just finish this screen: it stops the IM service and
						// exits the whole app.
						DialogAction okAction = new DialogAction() {
							public boolean action() {
								IMManager.stopService();
								AndroidUtils.exit(SetEmailMobile.this);
								ZnpcApplication.getInstance().exit();
								return false;
							}
						};
						DialogUtils.showConfirmDialog(SetEmailMobile.this,
								"提示", "退出设置", okAction);
					}
				});
	}

	private void initListener() {
		btOk.setOnClickListener(new btOkListener());
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The returned dialog is kept in the protected field dlg so that subclasses can
				// reach it.
				dlg = DialogUtils
						.showConfirmDialog(
								SetEmailMobile.this,
								"退出",
								"确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",
								new DialogAction() {
									@Override
									public boolean action() {
										// If the exit that returns to MyLoginActivity throws, the
										// exception is shown in a toast. The code then falls back
										// to a plain AndroidUtils.exit, so the app still shuts
										// down and the IM service is still stopped.
										try {
											IMManager.stopService();
											AppMethod.exit(SetEmailMobile.this,
													MyLoginActivity.class);
											ZnpcApplication.getInstance()
													.exit();
										} catch (Exception e) {
											DialogUtils
													.showShortToast(
															SetEmailMobile.this,
															"异常：" + e);
											IMManager.stopService();
											AndroidUtils
													.exit(SetEmailMobile.this);
											ZnpcApplication.getInstance()
													.exit();
										}

										return true;
									}
								});
			}
		});
	}

	class BtBack implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class btOkListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String strEmail = edEmail.getText().toString();
			String strTel = edTel.getText().toString();
			// The phone number takes priority. When the phone field has any text, only the phone
			// is checked and both fields are sent. The email is checked only when the phone field
			// is empty.
			if (strTel.length() > 0) {
				if (isCellphone(strTel)) {
					try {
						// The password argument is null because this screen changes only contact
						// details. Any exception from looking up the user or starting the task is
						// only printed.
						new ChangePwd(
								LoginUser.getClientUser().getUserid(),
								null, strTel, strEmail,
								R.drawable.progress_bar_loading).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DialogUtils
							.showShortToast(SetEmailMobile.this, "请输入正确手机号码！");
				}
			} else if (strEmail.length() > 0) {
				if (isEmail(strEmail)) {
					try {
						new ChangePwd(
								LoginUser.getClientUser().getUserid(),
								null, strTel, strEmail,
								R.drawable.progress_bar_loading).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DialogUtils
							.showShortToast(SetEmailMobile.this, "请输入正确邮箱地址！");
				}
			} else {
				DialogUtils.showShortToast(SetEmailMobile.this,
						"请输入邮箱或手机号！");
			}
		};
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Carries one change request. execute performs the service call, and doResult receives its
	 * Integer code.
	 */
	class ChangePwd extends ProgressExecutor<Integer> {
		private String userid, password, tel, email;

		public ChangePwd(String userid, String password, String tel,
				String email, int progressResource) {
			super(SetEmailMobile.this, progressResource);

			this.userid = userid;
			this.password = password;
			this.tel = tel;
			this.email = email;
		}

		@Override
		public Integer execute() throws Exception {
			return ClientFactory
					.createService(UserService.class)
					.changeMobileEmail(userid, password, tel, email);
		}

		@Override
		public void doResult(Integer t) {
			// A null result does nothing: no dialog and no toast.
			if (t != null) {
				switch (t) {
				case 1:// 修改成功
					new AlertDialog.Builder(SetEmailMobile.this)
							.setTitle("提示")
							.setMessage("修改手机号码邮箱成功，退出修改手机号码邮箱页面！")
							.setPositiveButton("确定", new btDialogOkListener())
							.show();
					break;

				case 0:// 修改失败
					DialogUtils
							.showShortToast(SetEmailMobile.this,
									"手机号码或邮箱修改失败，如手机号码与邮箱被恶意占用，请联系我们，QQ：00000！");
					break;

				// A return of -1 means the phone number or email is already in use. Any code other
				// than 1, 0 or -1 gets the generic message.
				case -1:// 手机号码邮箱重复
					DialogUtils
							.showShortToast(SetEmailMobile.this,
									"手机号码或邮箱有重复，如手机号码与邮箱被恶意占用，请联系我们，QQ：00000！");
					break;

				default:
					DialogUtils.showShortToast(SetEmailMobile.this,
							"如手机号码与邮箱被恶意占用，请联系我们，QQ：00000！");
					break;
				}
			}
		}
	}

	class btDialogOkListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Returns to MainActivity with tab "0" (a String) and type 888 (an int), then closes
			// this screen so Back does not come back to it.
			Intent intent = new Intent(SetEmailMobile.this, MainActivity.class);
			intent.putExtra("tab", "0");
			intent.putExtra("type", 888);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1, because matches() needs the whole string. For
	 * example, "13800000000" passes, while a 10-digit number or one with a "+86" prefix fails.
	 */
	public static boolean isCellphone(String str) {
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
