/*
 * Handles changing the signed-in user's password. btOkListener checks, in order, that the old
 * password is filled in, that both new-password fields are filled in, and that the two new entries
 * are equal. It then starts ChangePwd, which calls UserService.changePassword behind a progress
 * indicator. A result of 1 shows a dialog that closes the screen, and any other non-null code is
 * reported as a wrong old password. Each way out of the screen hides the soft keyboard before
 * finishing.
 */
package com.dortavo.yxx.android.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.yxx.android.R;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.user.UserService;

public class UserMsg extends BaseTopActivity{

	private EditText edOldPwd,edNewPwd,edAgainNewPwd;
	private Button btOk;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg);
		initView();
		initListener();
	}

	private void initView(){
		edOldPwd = (EditText)findViewById(R.id.ed_old_pwd);
		edNewPwd = (EditText)findViewById(R.id.ed_new_pwd);
		edAgainNewPwd = (EditText)findViewById(R.id.ed_again_new_pwd);
		btOk = (Button)findViewById(R.id.bt_change_pwd_ok);
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		tvTitle.setText("修改密码");
	}
	
	private void initListener(){
		btOk.setOnClickListener(new btOkListener());
	}
	class BtBack implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// edOldPwd is used only for its window token; any view in this window would give the
			// same token.
			mInputMethodManager.hideSoftInputFromWindow(edOldPwd.getWindowToken(), 0);
			finish();
		}
	}
	class btOkListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			String strOldPwd=edOldPwd.getText().toString();
			String strNewPwd=edNewPwd.getText().toString();
			String strAgainNewPwd=edAgainNewPwd.getText().toString();
			// getText().toString() gives "" for an empty field, so the empty-string test is what
			// stops empty input here.
			if(strOldPwd==null||"".equals(strOldPwd)){
				DialogUtils.showShortToast(UserMsg.this, "请输入原密码！");
				return;
			}
			if(strNewPwd==null||"".equals(strNewPwd)||strAgainNewPwd==null||"".equals(strAgainNewPwd)){
				DialogUtils.showShortToast(UserMsg.this, "请输入新密码或确认密码！");
				return;
			}
			// The request starts only when both new entries match exactly. Any exception from the
			// user lookup or from start() is only printed.
			if(strNewPwd.equals(strAgainNewPwd)){
				try {
					new ChangePwd(LoginUser.getClientUser().getUserid(),
							strOldPwd, strNewPwd,R.drawable.progress_bar_loading).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				DialogUtils.showShortToast(UserMsg.this, "新密码与确认密码不一致！");
			}
		};
	}
	
	class ChangePwd extends ProgressExecutor<Integer> {
		private String userid,oldPwd,newPwd;
		public ChangePwd(String userid,String oldPwd,String newPwd,int progressResource) {
			super(UserMsg.this,progressResource);
			
			this.userid = userid;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}
		
		@Override
		public Integer execute() throws Exception {
			return ClientFactory.createService(UserService.class)
					.changePassword(userid, oldPwd, newPwd);
		}

		@Override
		public void doResult(Integer t) {
			// A null result is ignored silently.
			if(t!=null){
				switch(t){
				case 1:
					new AlertDialog.Builder(UserMsg.this)
					.setTitle("提示").setMessage("修改密码成功，退出修改密码页面！")
					.setPositiveButton("确定", new btDialogOkListener())
					.show();
					break;
					
				// Every non-null code other than 1 is shown as a wrong old password, whatever the
				// server meant by it.
				default:
					DialogUtils.showShortToast(UserMsg.this, "原密码不正确，修改失败！");
					break;
				}
			}
		}
	}
	
	class btDialogOkListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(edOldPwd.getWindowToken(), 0);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		//处理关闭时键盘没及时收缩的问题
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden before super.onBackPressed() because super finishes the activity,
		// and after that the keyboard can stay on screen for a moment.
		mInputMethodManager.hideSoftInputFromWindow(edOldPwd.getWindowToken(), 0);
		super.onBackPressed();
	}
	
}
