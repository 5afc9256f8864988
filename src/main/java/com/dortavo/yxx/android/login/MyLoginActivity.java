/*
 * Runs the login screen: it checks runtime permissions, then either tries an automatic login
 * behind a loading layout or shows the manual login form. The form validates the user id and
 * password and hands them to Login.login, whose callback stores them in AppParam and calls
 * gotoMain. Alongside, initQyData fetches a JSON configuration on a worker thread and fills
 * AppParam, appDomin and qyList, while progressHandler shows and hides a progress dialog on the
 * main thread. gotoMain sets the IM domain and app id, starts the IM service, refreshes empty
 * caches, opens the next screen and finishes this activity.
 */
package com.dortavo.yxx.android.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.controls.allutils.HttpUtils;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.PushTypeCache;
import com.dortavo.yxx.android.cache.RegisterQyCache;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.SetEmailMobile;
import com.dortavo.yxx.func.service.YxxIndexService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.UpdateManager;
import eb.android.user.Login;
import eb.android.view.button.CheckButton;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.io.PropertyReader;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLoginActivity extends Activity {
	private static final Logger log = Logger.getLogger(MyLoginActivity.class);
	private Button btLogin;
	private Button btnReg;
	private CheckButton btRemember;
	protected EditText tvUserName;
	protected TextView tvUserPwd;
	protected Intent desIntent;
	private InputMethodManager manager;
	private Dialog dlg;
	private boolean flag;
	private SharedPreferences spZyse;
	protected TextView tvZhmm;
	private PopMenu menu;
	protected List<TRegister_qy> qyList;
	private String appDomin = "";
	private String appGetHttpId = "";
	
	 private Dialog progressDialog;
	 /**
	  * Message 1 shows and message 2 hides the dialog, so the worker thread in initQyData never
	  * touches the view itself. progressDialog must already exist when message 1 arrives, which is
	  * why initQyData assigns it before starting the thread.
	  */
	 private Handler progressHandler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             if(msg.what == 1 ){
                 progressDialog.show();
             }else if(msg.what == 2){
                 progressDialog.dismiss();
             }
         }
     }; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spZyse=this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// When permissions are lacking, initCreate is not called here; the only other call to it
		// is in onActivityResult, for request 876 with result 555.
		boolean isLack = PermissionsUtil.PermissionChecker(MyLoginActivity.this, PERMISSIONS);
		if(!isLack){
			initCreate();
		}
		
	}
	
	
	/**
	 * Permissions checked at startup; any one missing stops initCreate in onCreate.
	 */
	static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
			,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
	
	/**
	 * When the user has not logged out, the auto-login layout is shown while Login.autoLogin runs.
	 * A true result goes through doLogin; a false result or an exception falls back to the manual
	 * form. After a logout the form is shown at once.
	 */
	private void initCreate(){
		if(!AppParam.getInstance().isLogout()){
			getAutoLoginLayout();
			ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this,R.drawable.progress_bar_loading) {
				@Override
				public Boolean execute() throws Exception {
					log.info("自动登录！");
					return Login.autoLogin();
				}
	
				@Override
				public void doException(Exception ex) {
					log.warn("自动登录异常！");
					initLoginForm();
				}
				
				@Override
				public void doResult(Boolean t) {
					if(t){
						log.warn("自动登录成功！");
						doLogin();
					}else{
						log.warn("自动登录失败！");
						initLoginForm();
					}
				}
			};
			pe.start();
		}else{
			initLoginForm();
		}
	}

	@Override
	protected void onDestroy() {
		// dlg holds the most recent message dialog from initListener and is dismissed here so it
		// does not outlive the activity window.
		if(dlg!=null){
			dlg.dismiss();
		}
		super.onDestroy();
	}

	
	/**
	 * setContentView must come before initView, because initView looks up the views in this
	 * layout, and initViewData relies on the buttons initView found.
	 */
	private void initLoginForm(){
		setContentView(getLoginLayout());
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		initView();
		initViewData();
		initListener();
		Intent intent = this.getIntent();
		if (intent!=null) {
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				Object obj = bundle.get("desIntent");
				// A forwarded desIntent is kept only when it resolves to an activity in this app's
				// own package.
				if(obj instanceof Intent && isOwnActivity((Intent)obj)){
					desIntent = (Intent)obj;
					// The read and write URI grant flags are cleared and every other flag is kept;
					// for example, NEW_TASK plus GRANT_READ becomes just NEW_TASK before gotoMain
					// starts this intent.
					desIntent.setFlags(desIntent.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				}
			}
		}
		UpdateManager.check(this, R.drawable.progress_bar_loading);
	}

	private boolean isOwnActivity(Intent intent){
		// resolveActivity returns null when no activity matches, and the method then returns
		// false.
		ComponentName target = intent.resolveActivity(getPackageManager());
		return target != null && getPackageName().equals(target.getPackageName());
	}

	/**
	 * Public so a subclass can supply a different loading layout.
	 */
	public void getAutoLoginLayout(){
		setContentView(R.layout.auto_login);
	}
	public void getLoginLayouts(){
	}

	
	/**
	 * Layout that initLoginForm inflates; a subclass can return another one, but it must contain
	 * the view ids that initView looks up.
	 */
	public int getLoginLayout(){
		return R.layout.login;
	}
	
	/**
	 * 登录界面控件初始化之前调用。
	 */
	public void fzjyBack(){
			
	}
	
	private void initView(){
		fzjyBack();
		tvUserName = (EditText) findViewById(R.id.edUserId);
		tvUserPwd = (TextView) findViewById(R.id.edPwd);
		btLogin = (Button) findViewById(R.id.btLogin);
		btnReg = (Button) findViewById(R.id.btReg);
		tvZhmm = (TextView) findViewById(R.id.tv_zhmm);
		btRemember  = (CheckButton) this.findViewById(R.id.btRemember);
		// The remember button stays hidden, yet it still gets its on and off drawables.
		btRemember.setVisibility(View.GONE);
		btRemember.setResource(R.drawable.btn_check_on, R.drawable.btn_check_off);
	}
	
	protected void initListener() {
		btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String userid = tvUserName.getText().toString();
				final String pwd = tvUserPwd.getText().toString();
				
				// The user id is checked first, so when both fields are empty only the user-name
				// warning appears, and its action moves focus to that field.
				if(Utils.isEmpty(userid)){
					dlg = DialogUtils.showMessageDialog(MyLoginActivity.this, "警告", "请输入用户名",
							new DialogAction() {
								@Override
								public boolean action() {
									tvUserName.requestFocus();
									return true;
								}
							});
				}else if (Utils.isEmpty(pwd)){
					dlg = DialogUtils.showMessageDialog(MyLoginActivity.this, "警告", "请输入密码",
							new DialogAction() {
								@Override
								public boolean action() {
									tvUserPwd.requestFocus();
									return true;
								}
							});
				}else{
					// The account login mode is set before Login.login starts. The action below
					// stores the credentials and then calls gotoMain, and its return value is
					// whatever gotoMain returns.
					AppParam.getInstance().setLoginUseAccount(true);
					DialogAction action =new DialogAction() {
						@Override
						public boolean action() {
							AppParam.getInstance().setRememberAccount(userid);
							AppParam.getInstance().setRememberPassword(pwd);
							// A failed save is only printed, and navigation to the main screen
							// still goes ahead.
							try {
								AppParam.getInstance().save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						    boolean flag = gotoMain();
							return flag;
						}
					};
					Login.login(userid, pwd, false, MyLoginActivity.this,action,true,R.drawable.progress_bar_loading);					
				}
			}
		});
		// The remembered account is filled in last, after the login listener is attached.
		tvUserName.setText(AppParam.getInstance().getRememberAccount());
	}
	
	protected void initViewData() {
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(MyLoginActivity.this,RegisterActitvty.class);
				MyLoginActivity.this.startActivity(intent);
			}
		});
		if (tvZhmm!=null) {
			tvZhmm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvZhmm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
						
						Intent intent=new Intent(MyLoginActivity.this,FoundPwd.class);
						// qyList is assigned at the end of initQyData's thread, so before that
						// thread finishes this extra is null. Request code 0 is not matched in
						// onActivityResult, so the result of this screen is ignored.
						intent.putExtra("qyList", (Serializable)qyList);
						startActivityForResult(intent, 0);
					
				}
			});
		}
		initQyData();
	}
	
	protected void initQyData() {
		// Created here on the main thread, before the worker thread can send message 1.
		progressDialog=new HttpUtils.DefaultProgressDialog(this,R.drawable.progress_bar_loading,false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 网址加载放在独立线程中执行
				progressHandler.sendEmptyMessage(1);
				// The URL comes from the "urllocation" key of the "AppServer" property file.
				PropertyReader reader = new PropertyReader("AppServer");
				String url = reader.getString("urllocation");
				String json = HttpUtils.loadJson(url);
				// The dialog is dismissed as soon as the download returns, before parsing and the
				// cache refresh below.
				progressHandler.sendEmptyMessage(2);
				JSONObject jo;
				try {
					jo = new JSONObject(json);
					// Each key is applied only when present. A JSON parse error is printed, and
					// the registration cache below is still refreshed.
					if (jo.has("url")) {
						String appUrl = jo.getString("url");
						AppParam.getInstance().setSpecAppUrl(appUrl);
					}
					if (jo.has("appid")) {
						String appid = jo.getString("appid");
						AppParam.getInstance().setSpecImAppID(appid);
					}
					if (jo.has("imdomain")) {
						String imdomain = jo.getString("imdomain");
						// Stored only in this activity, and gotoMain later reads it to override
						// the IM domain.
						appDomin = imdomain;
					}
					if (jo.has("import")) {
						jo.getInt("import");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				RegisterQyCache.cache.refresh();
				qyList = RegisterQyCache.cache.getDefaultQys();
			}

		}.start();
	}
	
	protected boolean gotoMain() {
		try {
			boolean isFlag = true;
			Log.e("李明测试配置文件赋盖重写", "domain="+IMManager.getImUrl());
			// Both values come from the "im"/"app" system parameters. The provider's domain is
			// replaced only when it differs from the cached one.
			String domain = SysparamCache.cache.getValue("im", "app", "domain");
			String appid_ = SysparamCache.cache.getValue("im", "app", "prefix");
			
			if (domain!=null) {
				String dm = ParamProviderFactory.getParamProvider().getImDomain();
				if (!domain.equals(dm)) {
					ParamProviderFactory.getParamProvider().setImDomain(domain);
				}
			}
			if (appid_!=null) {
				// The last character of the prefix is dropped, so "abc_" becomes the app id "abc".
				// A null prefix falls back to "yunpt".
				ParamProviderFactory.getParamProvider().setImAppID(appid_.substring(0, appid_.length()-1));
			} else {
				//初次没取到值默认yunpt
				ParamProviderFactory.getParamProvider().setImAppID("yunpt");
			}
			// These run after the cache-based settings, so a non-empty domain from the downloaded
			// JSON overrides the one set above.
			if ((appDomin!=null&&(appDomin.length()>0))) {
				ParamProviderFactory.getParamProvider().setImDomain(appDomin);
			}
			if ((appGetHttpId!=null&&(appGetHttpId.length()>0))) {
				ParamProviderFactory.getParamProvider().setImAppID(appGetHttpId);
			}
			
			// The IM service starts with the domain and app id configured above, before the caches
			// are loaded.
			IMManager.startService();
			
			new ProgressExecutor<Boolean>(this,R.drawable.progress_bar_loading) {
				@Override
				public Boolean execute() throws Exception {
                    try {
					    // Each cache is refreshed only when its key set is non-null and empty, so
					    // data that is already loaded is kept. A refresh error only shows a toast
					    // and does not stop the check below.
					    if(IMFriendCache.cache.keys() != null && IMFriendCache.cache.keys().size() <= 0) {
                            IMFriendCache.cache.refresh();
                        }
						
						if(IMQunAndDiscusCache.cache.keys() != null && IMQunAndDiscusCache.cache.keys().size() <= 0){
							IMQunAndDiscusCache.cache.refresh();
						}
						if(PushTypeCache.cache.keys() != null && PushTypeCache.cache.keys().size() <= 0){
							PushTypeCache.cache.refresh();
						}
					} catch(Exception e) {
						DialogUtils.showShortToast(MyLoginActivity.this, e.getMessage());
					}
					// The service call decides the next screen. An exception from it goes to
					// doException, which shows a toast and stays on this screen.
					boolean gotoUpdateTelAndEmail = ClientFactory.createService(YxxIndexService.class).showSetupMobiEmail();
					
					return gotoUpdateTelAndEmail;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showLongToast(MyLoginActivity.this, ex.getMessage());
				}

				@Override
				public void doResult(Boolean gotoUpdateTelAndEmail) {

					// The mobile and email setup screen takes priority over a forwarded desIntent,
					// and MainActivity is the fallback. Finishing afterwards removes the login
					// screen from the back stack.
					if (gotoUpdateTelAndEmail) {
						startMyActivity(SetEmailMobile.class);
					} else {
						if (desIntent != null) {
							startActivity(desIntent);
						} else {
							startMyActivity(MainActivity.class);
						}
					}
					MyLoginActivity.this.finish();
				}
			}.start();
			// Returns true as soon as the background work is started, not when it completes. Any
			// Throwable thrown during setup shows a toast and leads to false.
			return isFlag;
		} catch(Throwable e) {
			e.printStackTrace();
			DialogUtils.showLongToast(MyLoginActivity.this, "系统错误！发生异常="+e.getMessage());
		}
		return false;
	}

	protected void startMyActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Builds one map per entry of qyList, each holding only "key" mapped to getQymc().
	 */
	protected List<Map<String ,Object>> getData(){
		List<Map<String ,Object>> data=new ArrayList<Map<String ,Object>>();
		Map<String, Object> city=null;
		for(TRegister_qy qy:qyList){
			city = new HashMap<String, Object>();
			city.put("key", qy.getQymc());
			data.add(city);
		}
		return data;
	}

	protected void doLogin() {
		// Used after a successful automatic login; the action passed to UpdateManager.check calls
		// gotoMain and returns false.
		UpdateManager.check(this,new DialogAction(){
                    @Override
                    public boolean action() {
                        gotoMain();
                        return false;
                    }
                },R.drawable.progress_bar_loading);
		
	}
	

	public boolean onTouchEvent(MotionEvent event){
		// Touching any area that no view consumes hides the soft keyboard of the focused field.
		// manager is assigned in initLoginForm.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 876, result 556 closes the login screen and result 555 runs the startup path
		// again. Any other pair is ignored.
		if(requestCode==876&&resultCode==556){
			finish();
		}else if(requestCode==876&&resultCode==555){
			initCreate();
		}
	}
}
