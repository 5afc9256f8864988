/*
 * Opens the screen a tapped notification points to, after signing the user in again in the
 * background. onCreate runs Login.autoLogin through a ProgressExecutor and then calls
 * doNotificationMsg. That method decodes the pushed message from the intent, stores type-4 pushes
 * in local tables and collects what the target screen needs in a map. getIntent turns the numeric
 * type and that map into an Intent and a launch Bundle. isAlive starts it directly when the app's
 * process is listed as running, and otherwise routes it through the package launch intent.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hd.tz.v2.GroupBean;
import com.dortavo.yxx.android.hd.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.user.Login;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushActionActivity extends BaseActivity {
	/**
	 * These are pseudo-types outside the numeric host codes. TYPE_WEIKE leads to the main screen
	 * with tab mode 0, and TYPE_OTHER falls into getIntent's default branch, the main screen with
	 * mode 1.
	 */
	public static final int TYPE_WEIKE = 887;
	public static final int TYPE_OTHER = 888;
	protected boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_login);
		ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public Boolean execute() throws Exception {
				return Login.autoLogin();
			}

			@Override
			public void doException(Exception ex) {
				// If login fails, the activity closes without handling the notification.
				super.doException(ex);
				PushActionActivity.this.finish();
			}

			@Override
			public void doResult(Boolean t) {
				try {
					// This runs whatever Boolean autoLogin returned. Any exception from the
					// dispatch is printed and dropped, and this screen stays open.
					doNotificationMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		pe.start();
	}

	protected void doNotificationMsg() throws Exception {
		IMManager.resetNotify();
		Intent it = getIntent();
		// "single" chooses between decoding one message from the VIEW intent and simply opening
		// the main screen as TYPE_OTHER.
		boolean isSingle = it.getExtras().getBoolean("single");
		Map<String, Object> maps = new HashMap<String, Object>();
		final String packegeName = getBaseContext().getPackageName();
		if(isSingle){
			if (it != null && Intent.ACTION_VIEW.equals(it.getAction())) {
				Uri data = it.getData();
				if (data != null) {
					// Only URIs whose scheme is "jsxx_" followed by the package name are handled,
					// and the host carries the numeric type, so host 4 gives i_ty 4. Any other
					// action or scheme leaves the method without starting anything.
					if (("jsxx_" + getPackageName()).equals(data.getScheme())) {
						String str = (String) it.getExtras().get("msg");
						IMMsg im = new IMMsg();
						im.decode(str);
						String ty = data.getHost();
						// A non-numeric host throws NumberFormatException, which ends in the catch
						// inside doResult.
						int i_ty = Integer.parseInt(ty);
						if (i_ty == 4) {
							YXXPushMessage pm = new YXXPushMessage();
							pm.setId(im.getPacketId());
							pm.setBody(im.getBody());
							// The message is written to the msg table before any navigation, so it
							// is stored even if the user later cancels the dialog below.
							this.savePushMsgToDb(pm);
							maps.put("pm", pm);
							String zy_type = pm.getParam("zy_type");
							if (!Utils.isEmpty(zy_type)) {
								// A type-21 push whose zy_type is "zysj" is also recorded in
								// tstable, while zy_type "zywk" may ask the user before opening.
								if ((pm.getTy() == 21)
										&& zy_type.equals("zysj")) {
									saveTsMsgToDb(pm);
								} else if (zy_type.equals("zywk")) {
									final Map<String, Object> mapstemp = maps;
									// Off WiFi, navigation is deferred to the dialog: confirming
									// opens the type-4 target and cancelling opens the main screen
									// via TYPE_WEIKE. The return skips the direct getIntent call
									// below.
									if (!AppMethod.isWifiActive(this)) {
										DialogAction okAction = new DialogAction() {
											@Override
											public boolean action() {
												getIntent(getBaseContext(),
														packegeName, i_ty,
														mapstemp);
												return true;
											}
										};
										DialogAction cancelAction = new DialogAction() {
											@Override
											public boolean action() {
												getIntent(getBaseContext(),
														packegeName,
														TYPE_WEIKE, mapstemp);
												return false;
											}
										};
										DialogUtils
												.showConfirmDialog(
														this,
														"提示",
														"当前网络为非WIFI连接，是否继续观看微课？",
														okAction, cancelAction);
										return;
									}
								}
							}
						} else if (i_ty == 0 || i_ty == 1) {
							// The sender's id selects the chat partner. IMMsg type 1 looks up a
							// group in the group cache, type 0 looks up a friend in the friend
							// cache, and hhType records which one for getIntent.
							String friendId = IMMsg.getReceiveId(im.getFrom());
							if (im.getType() == 1) {// 群聊
								IM_Qun im_Qun = IMQunAndDiscusCache.cache
										.get(friendId);
								maps.put("im_Qun", im_Qun);
								maps.put("hhType", 1);
							} else if (im.getType() == 0) {
								IM_Friend im_f = IMFriendCache.cache
										.getFriend(friendId);
								maps.put("friend", im_f);
								maps.put("hhType", 0);
							}
						}
						// Other host values still reach getIntent and end in its default branch,
						// the main screen.
						getIntent(getBaseContext(), packegeName, i_ty, maps);
					}
				}
			}
		}else{
			getIntent(getBaseContext(), packegeName, TYPE_OTHER, maps);
		}
	}

	/**
	 * Writes or updates the push in the msg table for the current user and app URL. pushtime is
	 * the push time in epoch milliseconds, or 1 when the message has none, and pushTime holds the
	 * same value as a string for the update calls.
	 */
	private void savePushMsgToDb(YXXPushMessage pm) throws Exception {
		ContentValues values = new ContentValues();
		values.put("id", pm.getId());
		String pushTime = null;
		if (pm.getPushTime() == null) {
			pushTime = "1";
			values.put("pushtime", 1);
		} else {
			pushTime = pm.getPushTime().getTime() + "";
			values.put("pushtime", pm.getPushTime().getTime());
		}
		values.put("msgcenter", pm.getBody());
		values.put("userId", LoginUser.getUserid());
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		values.put("appid", appid);
		values.put("status", (short) 6);// 离线消息保存至数据库状态默认为未读 从6开始
		values.put("msgtype", pm.getTy());

		TongZhiDBHelper helper = new TongZhiDBHelper(this.getBaseContext());
		// When isEmptyMsg returns false an insert is tried, and any Error or Exception from it
		// falls back to updateMsg. When it returns true, the row is updated directly with the
		// message's status and time.
		if (!helper.isEmptyMsg(pm.getId())) {
			try {
				helper.insert(values, "msg");
			} catch (Error e) {
				helper.updateMsg(pm.getId(), pm.getStatus() + "", pushTime);
				e.printStackTrace();
			} catch (Exception e) {
				helper.updateMsg(pm.getId(), pm.getStatus() + "", pushTime);
				e.printStackTrace();
			}
		} else {
			helper.updateMsg(pm.getId(), pm.getStatus() + "", pushTime);
		}
	}

	/**
	 * Adds the push's zy_key and zy_bt params to tstable for the current user, and skips the
	 * insert when isRepeate reports that key for that user. The local flag shadows the field of
	 * the same name.
	 */
	private void saveTsMsgToDb(YXXPushMessage pm) {
		DBHelperTiSheng helpers = new DBHelperTiSheng(this.getBaseContext());
		String key = pm.getParam("zy_key");
		boolean flag = helpers.isRepeate(LoginUser.getUserid(), key);
		if (!flag) {
			String bt = pm.getParam("zy_bt");
			ContentValues c = new ContentValues();
			c.put("key", key); // KEY
			c.put("bt", bt);
			c.put("userid", LoginUser.getUserid());
			helpers.insert(c, "tstable");
		}
	}

	/**
	 * Builds the target Intent from a type and the map filled by doNotificationMsg. It then shows
	 * the "互动" tab with an open mode before launching: 0 for type 4 and TYPE_WEIKE, 1 otherwise.
	 */
	private void getIntent(Context context, String packegeName, int type,
			Map<String, Object> map) {
		Intent newIt = null;
		String tag = "互动";
		int openType = 1;
		boolean isMain = false;
		Bundle args = new Bundle();
		if (type == 4) {
			YXXPushMessage pm = (YXXPushMessage) map.get("pm");
			try {
				args.putSerializable("pm", pm);
				// The app provider decides the target. Its "bundle" entry replaces args, so the
				// "pm" entry put just above is not in the final bundle, and a null "intent" entry
				// falls back to the main screen.
				Map<String, Object> maps = IMManager.imAppProvider
						.getPushAction(this, pm);
				args = (Bundle) maps.get("bundle");
				newIt = (Intent) maps.get("intent");
				if (newIt == null) {
					newIt = new Intent(this, MainActivity.class);
					isMain = true;
				} 
				// OA pushes override any provider intent with HtmlOAActivity. The URL, the user's
				// token, the title and the user id go both into the bundle and onto the intent as
				// plain extras, and the GroupBean carries type 41 and count 1.
				if(pm.isOA()){
					isMain = false;
					newIt = new Intent(this,HtmlOAActivity.class);
					String webUrl = pm.getUrl();
					String token = LoginUser.user.getUser().getToken();
					GroupBean bean = new GroupBean();
					bean.setTy(41);
					bean.setNums(1);
					args.putSerializable("groupbean",bean );
					args.putString("url", webUrl);
					args.putString("token",token );
					args.putString("title", "OA审批");
					args.putString("userId", LoginUser.user.getUserid());
					
					newIt.putExtra("url", webUrl);
					newIt.putExtra("token",token );
					newIt.putExtra("title", "OA审批");
					newIt.putExtra("userId", LoginUser.user.getUserid());
				}
			} catch (Exception e) {
				// Exceptions are only printed, and openType is still set to 0.
				e.printStackTrace();
			}
			openType = 0;
		} else if (type == 0 || type == 1) {
			IM_Friend friend = (IM_Friend) map.get("friend");
			IM_Qun qun = (IM_Qun) map.get("im_Qun");
			// hhType must be present, and doNotificationMsg puts it only for IMMsg types 0 and 1.
			// Only one of friend and im_Qun is filled, and the other goes in as null.
			int hhType = Integer.parseInt(map.get("hhType").toString());
			newIt = new Intent(context, ChatActivity.class);
			args.putInt("huihuatype", hhType);
			args.putSerializable("friend", friend);
			args.putSerializable("im_Qun", qun);
			openType = 1;
		} else if (type == TYPE_WEIKE) {
			openType = 0;
			newIt = new Intent(this, MainActivity.class);
			isMain = true;
		} else{
			// 默认启动主界面
			newIt = new Intent(this, MainActivity.class);
			isMain = true;
		}
		ZnpcApplication znpc = (ZnpcApplication) this.getApplication();
		znpc.showTab(tag, openType, true);// 先显示对应APP
		// The same bundle reaches the target as the "launchBundle" extra, and isMain tells the
		// target whether it is the main screen itself.
		args.putBoolean("isMain", isMain);
		newIt.putExtra("launchBundle", args);
		isAlive(context, packegeName, newIt, isMain, args);
	}

	/**
	 * When the process is running, a non-main target is started above a new MainActivity so going
	 * back lands on the main screen, while a main target starts alone. Both intents carry
	 * FLAG_ACTIVITY_NEW_TASK because callers pass a base context rather than an Activity.
	 */
	@SuppressLint("NewApi")
	private void isAlive(Context context, String packegeName, Intent intent,
			boolean isMain, Bundle bundle) {
		if (isAppAlive(context, packegeName)) {
			// app已经存活
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent[] intents = new Intent[] { mainIntent, intent };
			if (isMain) {
				context.startActivity(intent);
			} else {
				context.startActivities(intents);
			}
		} else {
			// Restart the app
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(packegeName);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The package's launch intent is started with the bundle, and the target intent
			// travels inside it under "map" → "intent" rather than being started here.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("intent", intent);
			bundle.putSerializable("map", (Serializable) map);
			launchIntent.putExtra("launchBundle", bundle);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * Scans ActivityManager's running process list in order and returns true at the first process
	 * whose name equals packageName.
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
				.getRunningAppProcesses();
		for (int i = 0; i < processInfos.size(); i++) {
			if (processInfos.get(i).processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
