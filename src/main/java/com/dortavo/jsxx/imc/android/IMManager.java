/*
 * Static facade over a bound IM service. It starts and binds the service, keeps the bound IM proxy
 * in the shared static field im, and builds IM addresses from application user and group ids by
 * adding an app id prefix and a domain. Sending, joining groups and acknowledging messages follow
 * one pattern: call the proxy, and on DeadObjectException bind again with a Connection subclass
 * whose callbackExec waits for login and retries. Attachments are tracked by MessageObject records
 * stored through MessageObjectFile; transfer code writes a status (1 while running, 2 when done)
 * and bumps a flag counter on each event, so another caller can re-read the record to tell whether
 * a transfer is alive. Downloads first poll the server until the sending side reports its upload
 * finished.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imc.service.AppProvider;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.jsxx.imc.service.MessageObjectService;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.client.SyncThread;
import eb.io.FileUtils;
import eb.io.StreamMonitor;
import eb.pub.Callback;
import eb.service.multipart.DownloadClient;
import eb.service.multipart.UploadClient;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 聊天管理器；负责启动IM服务的聊天句柄
 * 
 */
public class IMManager {

	private static final String TAG = "IMManager";
	private static final Logger log = Logger.getLogger(IMManager.class);
	public static AppProvider imAppProvider = null;
	/**
	 * Binder proxy to the IM service. It is assigned in onServiceConnected and cleared only in
	 * onServiceDisconnected; the send, join and query methods below check it for null first.
	 */
	private static IM im = null;
	private static boolean isConnect = false;
	public static QunProvider qunProvider = null;
	public static UserNameProvider userNameProvider = null;
	public static QunNameProvider qunNameProvider = null;
	public static String curChatUser = null;

	/**
	 * Receivers for the deprecated registerListener API, keyed by the listener's hashCode. A
	 * second registration of the same listener reuses its IMReceiver, and unregisterListener uses
	 * the same key to find it.
	 */
	private static final Map<Integer, IMReceiver> mReceiver = new LinkedHashMap<Integer, IMReceiver>();

	/**
	 * The single broadcast receiver registered with the application. addMsgHandler and
	 * removeMsgHandler delegate to it and do nothing until registerMsgBroadCastReceiver has set
	 * it.
	 */
	private static MsgReceiveHandlers msgHandler = null;
	
	public static void addMsgHandler(MsgReceiveHandler handler){
		if(msgHandler!=null){
			msgHandler.addHandler(handler);
		}
	}
	
	public static void removeMsgHandler(MsgReceiveHandler handler){
		if(msgHandler != null){
			msgHandler.removeHandler(handler);
		}
	}
	
	public static void clearMsgHandler(){
		// Unlike add and remove, this has no null check, so registerMsgBroadCastReceiver must have
		// run first.
		msgHandler.clearHandler();
	}
	
	public static void registerMsgBroadCastReceiver(MsgReceiveHandlers msgReceiver){
		// Only the first call registers. Later calls are ignored even when they pass a different
		// handler, and this class never unregisters the receiver.
		if(msgHandler==null){
			msgHandler = msgReceiver;
			IntentFilter intentFilter = new IntentFilter(MsgReceiveHandlers.getBroadcastAction(EBApplication.app.getPackageName()));
			// Priority 1000 places this receiver early in the delivery order of an ordered
			// broadcast for the package-specific action.
			intentFilter.setPriority(1000);
			EBApplication.app.registerReceiver(msgHandler, intentFilter);
		}
	}

	/**
	 * 获取当前登录用户的IM账号
	 */
	public static String getImUrl() {
		// Resolves the logged-in user's id with the same rules as getImUrl(String).
		return getImUrl(ClientLoginUser.getUserid());
	}

	/**
	 * 获取系统默认的IM账号
	 * @param userid
	 */
	public static String getImUrl(String userid) {
		String domain = ParamProviderFactory.getParamProvider().getImDomain();
		domain = domain.toLowerCase();
		String url = userid.toLowerCase();
		url = getImUserid(url);
		if (!url.endsWith(domain)) {
			url += "@" +  domain;
		}
		return url;
	}

	/**
	 * 获取im服务登录用户
	 * @param userid
	 */
	public static String getImUserid(String userid) {
		// Adds the app id and an underscore unless the id already starts with the app id, so
		// applying it twice changes nothing. For app id app1, 42 becomes app1_42, while app1_42
		// stays as it is.
		String appid = ParamProviderFactory.getParamProvider().getImAppID();
		return !userid.startsWith(appid) ? appid + "_" + userid : userid;
	}

	/**
	 * 获取群或讨论组的IM地址
	 * 
	 * @param qid
	 */
	public static String getImQunOrDiscussUrl(String qid) {
		String imqid = getImUserid(qid);
		// 根据登录用户的域设置解析域
		String domain = ParamProviderFactory.getParamProvider().getImDomain();
		if (!imqid.endsWith(domain)) {
			imqid += "@conference." + domain;
		}
		return imqid;
	}

	/**
	 * 创建IM服务的连接并启动服务
	 */
	public static boolean startService() {
		// Each call uses a fresh Connection, which applies the stored notification settings once
		// bound and then unbinds itself.
		ServiceConnection conn = new Connection();
		return startService(conn);
	}

	private static boolean startService(ServiceConnection conn) {
		boolean isBound = false;
		// The service is both started and bound. Starting it keeps it running after Connection
		// unbinds, and binding delivers the IM proxy through onServiceConnected.
		Intent intent = new Intent(EBApplication.app, IMService.class);
		// Login data is passed only when a user is logged in; otherwise the intent carries no
		// domain, userid or token extras.
		if (ClientLoginUser.user != null) {
			String imUser = getImUserid(ClientLoginUser.user.getUserid());
			// 根据登录用户的域设置解析域
			String domain = ParamProviderFactory.getParamProvider().getImDomain();
			intent.putExtra("domain", domain);
			intent.putExtra("userid", imUser);
			intent.putExtra("token", ClientLoginUser.user.getUser().getToken());
		}
		EBApplication.app.startService(intent);
		isBound = EBApplication.app.bindService(intent, conn,
				Context.BIND_AUTO_CREATE);
		return isBound;
	}

	/**
	 * 停止IM服务
	 */
	public static boolean stopService() {
		// The service is told first that this stop is intentional. That call is skipped when no
		// proxy is held, and a failure there is only logged, so stopService still runs.
		if (im != null) {
			try {
				im.setIsNormalStop();
			} catch (Exception e) {
				Log.d(TAG, "停止服务", e);
			}
		}
		Intent intent = new Intent(EBApplication.app, IMService.class);
		boolean isStop = EBApplication.app.stopService(intent);
		return isStop;
	}

	/**
	 * Supplies the raw group ids to join after each connection; they are turned into addresses
	 * with getImQunOrDiscussUrl.
	 */
	public interface QunProvider {
		List<String> provideQun();
	}

	/**
	 * Supplies the user-name map pushed to the service with setUserNameMap on connection and by
	 * resetUserName.
	 */
	public interface UserNameProvider {
		Map<String, String> provideUserName();
	}

	/**
	 * Supplies the group-name map pushed to the service with setQunNameMap on connection and by
	 * resetQunName.
	 */
	public interface QunNameProvider {
		Map<String, String> provideQunName();
	}

	/**
	 * Notification settings recorded by setNotificationParam. Connection.callbackExec pushes them
	 * to the service only when the icon is nonzero and all four strings are non-null.
	 */
	private static int nmIcon = 0;
	private static String nmAciton = null;
	private static String nmTitle = null;
	private static String nmRing = null;
	private static String nmShark = null;

	/**
	 * Shared connection logic: it publishes the proxy into im, runs the provider work in the
	 * background, then lets the subclass run callbackExec.
	 */
	private abstract static class IMServiceConnection implements
			ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			im = IM.Stub.asInterface(service);
			// The provider work runs on a ProgressExecutor with no context. callbackExec below
			// therefore starts without waiting for the groups to be joined or the name maps to be
			// set.
			if (qunProvider != null || userNameProvider != null
					|| qunNameProvider != null) {
				ProgressExecutor<Void> pe = new ProgressExecutor<Void>(null, 0) {
					public Void execute() throws Exception {
						// 加群
						if (qunProvider != null) {
							List<String> vQun = qunProvider.provideQun();
							if (vQun != null) {
								for (String qid : vQun) {
									// A failed join is logged and the loop moves on, so one bad
									// group does not stop the remaining joins.
									try {
										im.joinQun(getImQunOrDiscussUrl(qid));
									} catch (RemoteException e) {
										Log.d(TAG, "加群失败:" + qid, e);
									}
								}
							}
						}
						if (userNameProvider != null) {
							Map<String, String> mUserName = userNameProvider
									.provideUserName();
							if (mUserName != null) {
								im.setUserNameMap(mUserName);
							}
						}
						if (qunNameProvider != null) {
							Map<String, String> mName = qunNameProvider
									.provideQunName();
							if (mName != null) {
								im.setQunNameMap(mName);
							}
						}
						return null;
					}

					public void doResult(Void t) {
						Log.d(TAG, "加群成功");
					}
				};
				pe.start();
			}
			// callbackExec runs before isConnect is set. The retry subclasses rely on im already
			// being assigned at this point.
			callbackExec();
			isConnect = true;
		}

		protected abstract void callbackExec();

		public void onServiceDisconnected(ComponentName name) {
			// Clears the proxy so later calls see im as null. A RemoteException from disconnecting
			// the lost service is logged and ignored.
			if (im != null) {
				try {
					im.disconnect();
				} catch (RemoteException e) {
					Log.d(TAG, "onServiceDisconnected", e);
				}
				im = null;
				isConnect = false;
			}
		}
	};

	/**
	 * Default connection used by startService and as the base class of each reconnect-and-retry
	 * subclass in this class.
	 */
	private static class Connection extends IMServiceConnection {
		protected void callbackExec() {
			// Notification parameters are applied only when all five are set; otherwise nothing is
			// sent to the service.
			if (im != null && nmIcon != 0 && nmAciton != null && nmTitle != null
					&& nmRing != null && nmShark != null) {
				try {
					im.setNotificationParam(nmIcon, nmAciton, nmTitle, nmRing,
							nmShark);
				} catch (RemoteException e) {
					Log.d(TAG, "startService", e);
				}
			}
			// The connection unbinds itself once its work is done. Because startService also
			// started the service, the service keeps running and the proxy stored in im is not
			// cleared by this.
			if (EBApplication.app != null) {
				EBApplication.app.unbindService(this);
			}
		}
	};

	/**
	 * 注册接受消息
	 * 
	 * @param listener
	 */
	@Deprecated
	public static void registerListener(Context con, ReceiveListener listener) {
		// Each call registers the receiver with the given context again, even when the listener
		// was already known.
		int hc = listener.hashCode();
		IMReceiver receiver;
		if (mReceiver.containsKey(hc)) {
			receiver = mReceiver.get(hc);
		} else {
			receiver = new IMReceiver(listener);
			mReceiver.put(hc, receiver);
		}
		con.registerReceiver(receiver, new ReceiveIntentFilter(con.getPackageName()));
	}

	public static void resetQunName() {
		try {
			// Pushes a fresh group-name map to a connected service. It does nothing while no proxy
			// or provider is set, and any failure, including a dead binder, is only logged.
			if (im != null) {
				if (qunNameProvider != null) {
					Map<String, String> mName = qunNameProvider
							.provideQunName();
					if (mName != null) {
						im.setQunNameMap(mName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "重置群异常", e);
		}
	}

	public static void resetUserName() {
		try {
			// Pushes a fresh user-name map to a connected service. It does nothing while no proxy
			// or provider is set, and failures are only logged.
			if (im != null) {
				if (userNameProvider != null) {
					Map<String, String> mUserName = userNameProvider
							.provideUserName();
					if (mUserName != null) {
						im.setUserNameMap(mUserName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "重置群异常", e);
		}
	}

	/**
	 * 注销接受消息处理
	 * 
	 * @param listener
	 */
	@Deprecated
	public static void unregisterListener(Context con,
			ReceiveListener listener) {
		// Only listeners found in mReceiver are unregistered, so calling this for an unknown
		// listener does nothing.
		int hc = listener.hashCode();
		IMReceiver receiver = mReceiver.get(hc);
		if (receiver != null) {
			mReceiver.remove(hc);
			con.unregisterReceiver(receiver);
		}
	}

	/**
	 * 获取在线好友
	 */
	public static Map<String, Integer> getOnlineFriend() throws Exception {
		try {
			// The proxy must exist and report a login; otherwise an exception with a user-facing
			// message is thrown.
			if (im == null) {
				throw new Exception("未连接服务");
			}
			if (!im.isLogined()) {
				throw new Exception("未登录");
			}
			Map<String, Integer> mOnline = im.getOnlineFriend();
			// A null or empty result is returned as it is. Otherwise each IM address key is
			// converted back to an application user id through IMMsg.getAppUserid, keeping its
			// Integer value.
			if (mOnline == null || mOnline.isEmpty()) {
				return mOnline;
			}
			Map<String, Integer> map = new HashMap<String, Integer>();
			Iterator<String> iter = mOnline.keySet().iterator();
			while (iter.hasNext()) {
				String user = iter.next();
				Integer v = mOnline.get(user);
				user = IMMsg.getAppUserid(user);
				map.put(user, v);
			}
			return map;
		} catch (DeadObjectException e) {
			Log.d(TAG, "重连发送消息");
			throw new Exception("请重新连接");
		}
	}

	public static void sendQunOrDiscusMessage(final Context con,
			final String to, final MsgParse msg,
			final Callback<MsgParse> callback, int progressResource) {
		asyncSendMessage0(con, to, msg, true, callback, progressResource);
	}

	/**
	 * 发送消息
	 * 
	 * @param con
	 * @param to
	 * @param msg
	 * @param callback
	 * @param progressResource
	 */
	public static void sendMessageByService(final Context con, final String to,
			final MsgParse msg, final Callback<MsgParse> callback,
			int progressResource) {
		// A null result means the send was deferred to a reconnect. In that case the retried
		// asyncSendMessage0 calls the callback later, so onSuccess fires here only for an
		// immediate send.
		MsgParse t = asyncSendMessageByService(con, to, msg, false, callback,
				progressResource);
		if (t != null && callback != null) {
			callback.onSuccess(t);
		}
	}

	public static void sendQunOrDiscusMessageByService(final Context con,
			final String to, final MsgParse msg,
			final Callback<MsgParse> callback, int progressResource) {
		final MsgParse t = asyncSendMessageByService(con, to, msg, true, callback,
				progressResource);
		if (t != null && callback != null) {
			callback.onSuccess(t);
		}
	}

	/**
	 * @param con
	 * @param to
	 * @param msg
	 * @param callback
	 * @param progressResource
	 */
	public static MsgParse asyncSendMessageByService(final Context con,
			final String to, final MsgParse msg, final boolean isQunOrDiscus,
			final Callback<MsgParse> callback, int progressResource) {
		// Sends on the caller's thread and returns the message carrying its packet id. Any
		// failure, not only a dead binder, falls into the reconnect branch and returns null.
		try {
			String content = msg.getBody();
			if (im == null) {
				throw new DeadObjectException();
			}
			// When offline, a reconnect is requested from the service and the send is abandoned
			// with an exception. The catch below turns that into a rebind and a resend.
			if (!im.isLogined()) {
				im.reConnection();
				throw new Exception("已离线");
			}
			String url;
			if (isQunOrDiscus) {
				url = getImQunOrDiscussUrl(to);
			} else {
				url = getImUrl(to);
			}
			String id = im.sendMessage(url, content);
			msg.setId(id);
			return msg;
		} catch (Exception e1) {
			Log.d(TAG, "重连发送消息");
			final MsgParse parse = msg;
			// After rebinding, this waits for login and resends through the executor path. The
			// outcome then reaches the callback asynchronously rather than as this method's return
			// value.
			ServiceConnection conn = new Connection() {
				protected void callbackExec() {
					super.callbackExec();
					try {
						waitingLogin();
						// 重新发送
						asyncSendMessage0(con, to, parse, isQunOrDiscus,
								callback, progressResource);
					} catch (Exception e) {
						Log.d(TAG, "重连发送消息异常", e);
					}
				}
			};
			startService(conn);
			return null;
		}
	}

	public static void sendMessage(final Context con, final String to,
			final String msg, final Callback<MsgParse> callback,
			int progressResource) {
		MsgParse p = new MsgParse();
		p.add(msg);
		asyncSendMessage0(con, to, p, false, callback, progressResource);
	}

	/**
	 * 发送消息
	 * 
	 * @param con
	 * @param to
	 * @param msg
	 * @param callback
	 * @param progressResource
	 */
	@Deprecated
	public static void sendMessage(final Context con, final String to,
			final MsgParse msg, final Callback<MsgParse> callback,
			int progressResource) {
		asyncSendMessage0(con, to, msg, false, callback, progressResource);
	}

	/**
	 * 发送消息
	 * 
	 * @param con
	 * @param to
	 * @param msg
	 * @param callback
	 * @param progressResource
	 */
	@Deprecated
	public static void asyncSendMessage0(final Context con, final String to,
			final MsgParse msg, final boolean isQunOrDiscus,
			final Callback<MsgParse> callback, int progressResource) {
		// Sends inside a ProgressExecutor. execute resolves the address, sends, and stores the
		// returned packet id on the MsgParse, which doResult then hands to the callback.
		ProgressExecutor<MsgParse> pe = new ProgressExecutor<MsgParse>(con,
				progressResource) {
			@Override
			public MsgParse execute() throws Exception {
				try {
					String content = msg.getBody();
					if (im == null) {
						throw new DeadObjectException();
					}
					// Being offline is not retried here: reConnection is requested, and the
					// exception goes to doException and the callback's onFailure.
					if (!im.isLogined()) {
						im.reConnection();
						throw new Exception("已离线");
					}
					String url;
					if (isQunOrDiscus) {
						url = getImQunOrDiscussUrl(to);
					} else {
						url = getImUrl(to);
					}
					String id = im.sendMessage(url, content);
					msg.setId(id);
					return msg;
				} catch (DeadObjectException e1) {
					Log.d(TAG, "重连发送消息");
					ServiceConnection conn = new Connection() {
						protected void callbackExec() {
							super.callbackExec();
							try {
								// waitingLogin returns once the new service reports a login or its
								// wait runs out. The resend happens either way and, if still
								// offline, fails through the same callback.
								waitingLogin();
								// 重新发送
								asyncSendMessage0(con, to, msg, isQunOrDiscus,
										callback, progressResource);
							} catch (Exception e) {
								Log.d(TAG, "重连发送消息异常", e);
							}
						}
					};
					startService(conn);
					return null;
				}
			}

			@Override
			public void doResult(MsgParse t) {
				if (t != null && callback != null) {
					callback.onSuccess(t);
				}
			}

			@Override
			public void doException(Exception ex) {
				if (callback != null) {
					callback.onFailure(ex);
				}
			}
		};
		pe.start();
	}

	public static String sendFriendMessage(String to, String content)
			throws Exception {
		return syncSendMessage(to, content, false);
	}

	public static String sendQunOrDiscusMessage(String to, String content)
			throws Exception {
		return syncSendMessage(to, content, true);
	}

	/**
	 * 发送消息
	 * 
	 * @param to
	 * @param content
	 * @param isQunOrDiscus
	 * @throws Exception
	 */
	public static synchronized String syncSendMessage(final String to,
			final String content, final boolean isQunOrDiscus)
			throws Exception {
		// synchronized on the class, so concurrent callers of this method send one at a time. The
		// packet id returned by the service is the result.
		String packetId = null;
		try {
			if (im == null) {
				throw new DeadObjectException();
			}
			// When offline, a reconnect is requested and the exception reaches the caller without
			// any rebind.
			if (!im.isLogined()) {
				im.reConnection();
				throw new Exception("已离线");
			}
			String url;
			if (isQunOrDiscus) {
				url = getImQunOrDiscussUrl(to);
			} else {
				url = getImUrl(to);
			}
			packetId = im.sendMessage(url, content);
		} catch (DeadObjectException e1) {
			Log.d(TAG, "重连发送消息");
			// This rebind only waits for login; the message itself is not resent.
			ServiceConnection conn = new Connection() {
				protected void callbackExec() {
					super.callbackExec();
					try {
						waitingLogin();
					} catch (Exception e) {
						Log.d(TAG, "重连发送消息异常", e);
					}
				}
			};
			startService(conn);
			// not sent: the caller marks the message failed (resend)
			throw new Exception("已离线", e1);
		}
		return packetId;
	}

	/**
	 * 发送消息
	 * 
	 * @param con
	 * @param to
	 * @param content
	 * @param callback
	 * @param progressResource
	 */
	public static void asyncSendMessage(final Context con, final String to,
			final String content, final boolean isQunOrDiscus,
			final Callback<String> callback, int progressResource) {
		ProgressExecutor<String> pe = new ProgressExecutor<String>(con,
				progressResource) {
			@Override
			public String execute() throws Exception {
				// Variant of asyncSendMessage0 for plain string content. The callback receives the
				// packet id instead of a MsgParse, and a dead binder leads to a rebind and resend
				// in the same way.
				try {
					if (im == null) {
						throw new DeadObjectException();
					}
					if (!im.isLogined()) {
						im.reConnection();
						throw new Exception("已离线");
					}
					String url;
					if (isQunOrDiscus) {
						url = getImQunOrDiscussUrl(to);
					} else {
						url = getImUrl(to);
					}
					return im.sendMessage(url, content);
				} catch (DeadObjectException e1) {
					Log.d(TAG, "重连发送消息");
					ServiceConnection conn = new Connection() {
						protected void callbackExec() {
							super.callbackExec();
							try {
								waitingLogin();
								// Resends with the same arguments once the new connection has
								// waited for login.
								asyncSendMessage(con, to, content, isQunOrDiscus,
										callback, progressResource);
							} catch (Exception e) {
								Log.d(TAG, "重连发送消息异常", e);
							}
						}
					};
					startService(conn);
					return null;
				}
			}

			@Override
			public void doResult(String t) {
				if (t != null && callback != null) {
					callback.onSuccess(t);
				}
			}

			@Override
			public void doException(Exception ex) {
				if (callback != null) {
					callback.onFailure(ex);
				}
			}
		};
		pe.start();
	}

	/**
	 * 发送文件
	 * 
	 * @param con
	 * @param to
	 * @param path
	 * @param size
	 * @param callback
	 */
	public static void sendMessageFile(final Context con, final String to,
			final String path, final int size,
			final Callback<MsgParse> callback, final MsgParse msgParse) {
		sendMessageFile0(con, to, path, size, callback, false, msgParse);
	}

	/**
	 * 发送文件，群消息
	 * 
	 * @param con
	 * @param to
	 * @param path
	 * @param size
	 * @param callback
	 */
	public static void sendQunOrDiscusMessageFile(final Context con,
			final String to, final String path, final int size,
			final Callback<MsgParse> callback, final MsgParse msgParse) {
		sendMessageFile0(con, to, path, size, callback, true, msgParse);
	}

	/**
	 * 创建多媒体对象并保存本地记录
	 * 
	 * @param to
	 * @param path
	 * @param mutilFilePlayTime
	 *            多媒体播放时间
	 * @param isQunOrDiscus
	 */
	public static String getFileObjId(String to, String path, int mutilFilePlayTime, boolean isQunOrDiscus)
			throws Exception {
		// Fails early when the local file is missing, before any server object is created.
		File f = new File(path);
		if (!f.exists()) {
			String msg = "本地文件不存在:" + path;
			throw new Exception(msg);
		}
		long len = f.length(); // 文件大小
		BigDecimal bd = new BigDecimal(1.0 * len / (1024 * 1024)).setScale(4,
				BigDecimal.ROUND_DOWN);
		String s = " (" + bd.toString() + "M)";
		String fn = f.getName();
		// The server creates the object from the file name and play time and returns its objid. A
		// local MessageObject record then maps that objid to the file path and byte length, so
		// later uploads can find the file.
		String objid = ClientFactory.createService(MessageObjectService.class)
				.create(fn, mutilFilePlayTime);

		MessageObject mo = new MessageObject();
		mo.setObjid(objid);
		mo.setLocalPath(path);
		mo.setLen((int) len);
		MessageObjectFile.save(mo);

		return objid;
	}

	/**
	 * 发送文件
	 * 
	 * @param con
	 * @param to
	 * @param path
	 * @param size
	 * @param callback
	 * @param isQunOrDiscus
	 *            是否群
	 */
	public static void sendMessageFile0(final Context con, final String to,
			final String path, final int size,
			final Callback<MsgParse> callback, final boolean isQunOrDiscus,
			final MsgParse msgParse) {
		final File f = new File(path);
		// A missing file is reported through the callback when there is one, otherwise as a long
		// toast, and nothing is sent to the server.
		if (!f.exists()) {
			String msg = "本地文件不存在:" + path;
			if (callback != null) {
				callback.onFailure(new Exception(msg));
			} else {
				DialogUtils.showLongToast(con, msg);
			}
			return;
		}
		final long len = f.length(); // 文件大小
		// The size label is in mebibytes, truncated to four decimals. For example, 1572864 bytes
		// is shown as (1.5000M) and 1000 bytes as (0.0009M).
		BigDecimal bd = new BigDecimal(1.0 * len / (1024 * 1024)).setScale(4,
				BigDecimal.ROUND_DOWN);
		final String fnsize = " (" + bd.toString() + "M)";
		final String fn = f.getName();
		ProgressExecutor<String> pe = new ProgressExecutor<String>(con, 0) {

			@Override
			public String execute() throws Exception {
				// size fills the same create argument that getFileObjId documents as the media
				// play time.
				return ClientFactory.createService(MessageObjectService.class)
						.create(fn, size);
			}

			@Override
			public void doResult(String objid) {
				NrObject nr;
				// The attachment kind is chosen from the extension of the objid the server
				// returned, not from the local file. An objid ending in .png becomes NrImage, .mp3
				// NrSound, .mp4 NrVideo, and anything else NrFile; sound and video also get the
				// size when it is positive.
				if (objid.endsWith(".jpg") || objid.endsWith(".jpeg")
						|| objid.endsWith(".png") || objid.endsWith(".gif")
						|| objid.endsWith(".pic")) {
					nr = new NrImage(objid);
				} else if (objid.endsWith(".amr") || objid.endsWith(".wav")
						|| objid.endsWith(".mp3")) {
					nr = new NrSound(objid);
					nr.setDesc(fn + fnsize);
					if (size > 0) {
						((NrSound) nr).setSize(size);
					}
				} else if (objid.endsWith(".mp4")) {
					nr = new NrVideo(objid);
					nr.setDesc(fn + fnsize);
					if (size > 0) {
						((NrVideo) nr).setSize(size);
					}
				} else {
					nr = new NrFile(objid);
				}
				nr.setDesc(fn + fnsize);
				nr.setLength((int) len);
				// The attachment is appended to the caller's MsgParse, which the callback
				// receives; this method does not send the message itself.
				msgParse.add(nr);
				try {
					MessageObject mo = new MessageObject();
					mo.setObjid(objid);
					mo.setLocalPath(path);
					mo.setLen((int) len);
					MessageObjectFile.save(mo);
					if (callback != null) {
						callback.onSuccess(msgParse);
					}
				} catch (Exception ex) {
					// A failure saving the local record is reported through the same path as a
					// server failure.
					doException(ex);
				}
			}

			@Override
			public void doException(Exception ex) {
				if (callback != null) {
					callback.onFailure(ex);
				} else {
					super.doException(ex);
				}
			}
		};
		pe.start();
	}

	/**
	 * 获取本地的媒体缓存目录
	 * 
	 * @throws Exception
	 */
	public static String getMsgObjDir() throws Exception {
		// The cache directory is the user directory plus msgobj, created on demand. A null from
		// FileUtils.makeDir is treated as failure.
		StringBuilder sb = new StringBuilder();
		sb.append(ClientLoginUser.getUserDir()).append(File.separator);
		sb.append("msgobj");
		String dir = sb.toString();
		if (FileUtils.makeDir(dir) == null) {
			throw new Exception("创建目录失败:" + dir);
		}
		return dir;
	}

	private static String getMsgObjPath(String objid) throws Exception {
		String dir = getMsgObjDir();
		// Both paths are canonicalized, so .. segments are resolved before the prefix test. An
		// objid such as a/../../b lands outside the cache directory and is rejected. The appended
		// separator also rejects ../msgobjX, whose path starts with the directory name but leaves
		// it, and an objid that resolves to the directory itself.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, objid).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new Exception("无效的对象:" + objid);
		}
		// The returned path is built from the directory as created plus the objid exactly as
		// given.
		return dir + File.separator + objid;
	}

	/**
	 * 执行上传文件
	 * 
	 * @param objid
	 * @param callback
	 * @param monitor
	 */
	public static String processUploadMessageByService(final String objid,
			final Callback<String> callback, final StreamMonitor monitor) {
		MessageObject mo;
		try {
			// Without a local record there is nothing to upload, so null is returned without
			// calling the callback.
			mo = MessageObjectFile.read(objid);
			if (mo == null) {
				return null;
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onFailure(e);
			}
			return null;
		}
		// An upload already marked complete is reported as uploaded and not repeated.
		if (mo.isUpload()) {
			if (callback != null) {
				callback.onSuccess("uploaded");
			}
			return mo.getLocalPath();
		} else if (mo.isUploading()) {
			// For an upload in progress, the record is re-read once a second for six seconds. A
			// changed uploadFlag means another worker is still advancing it, and this call backs
			// out with null. If the flag stays the same, the upload is taken as stalled and run
			// again below.
			for (int i = 0; i < 6; i++) {
				try {
					Thread.sleep(1000);
					MessageObject mo1 = MessageObjectFile.read(objid);
					if (mo.getUploadFlag() != mo1.getUploadFlag()) {
						return null;
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(e);
					}
					return null;
				}
			}
		}
		mo.setObjid(objid);
		File f = new File(mo.getLocalPath());
		if (!f.exists()) {
			if (callback != null) {
				callback.onFailure(new Exception("本地文件不存在:"
						+ mo.getLocalPath()));
			} else {
				Log.d(TAG, "本地文件不存在:" + mo.getLocalPath());
			}
			return null;
		}
		UploadClient client = null;
		try {
			client = new UploadClient(mo.getLocalPath());
		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(e);
			}
			return null;
		}
		// The caller's monitor receives progress directly; this variant writes no upload status
		// into the record.
		client.setStreamMonitor(monitor);
		MessageObjectService service = ClientFactory
				.createService(MessageObjectService.class);
		try {
			service.upload(objid, client);
		} catch (Exception e) {
			Log.d(TAG, "709异常", e);
			if (callback != null) {
				callback.onFailure(e);
			}
		}
		// The local path is returned after the attempt whether the upload succeeded or not;
		// failures reach only the callback.
		return mo.getLocalPath();
	}

	public static void setUplaodFlag(MessageObject mo, short zt) {
		// Sets the upload status and bumps uploadFlag so pollers of this objid see activity. A
		// save failure is only logged.
		mo.setUploadZt(zt);
		mo.setUploadFlag(mo.getUploadFlag() + 1);
		try {
			MessageObjectFile.save(mo);
		} catch (IOException e) {
			Log.d(TAG, "720异常", e);
		}
	}

	public static void setDownloadFlag(MessageObject mo, short zt) {
		// Sets the download status and bumps downloadFlag so pollers of this objid see activity. A
		// save failure is only logged.
		mo.setDownloadZt(zt);
		mo.setDownloadFlag(mo.getDownloadFlag() + 1);
		try {
			MessageObjectFile.save(mo);
		} catch (IOException e) {
			Log.d(TAG, "保存对象异常", e);
		}
	}

	/**
	 * 执行下载文件
	 * 
	 * @param objid
	 * @param len
	 * @param callback
	 * @param monitor
	 */
	public static String processDownloadMessageByService(final String objid,
			int len, final Callback<String> callback,
			final StreamMonitor monitor) {
		// Downloads on the caller's thread. It returns the local path, or the marker strings
		// exception or downloading; errors are also passed to the callback.
		MessageObject mo;
		try {
			mo = MessageObjectFile.read(objid);
		} catch (IOException e1) {
			if (callback != null) {
				callback.onFailure(e1);
			}
			return "exception";
		}
		if (mo != null) {
			mo.setObjid(objid);
			// A finished download is reused only while its file still exists; otherwise the flag
			// is reset and the download runs again.
			if (mo.isDownload()) {
				File f = new File(mo.getLocalPath());
				if (f.exists()) {
					return mo.getLocalPath();
				} else {
					mo.setDownloadFlag(1);
					try {
						MessageObjectFile.save(mo);
					} catch (IOException e1) {
						if (callback != null) {
							callback.onFailure(e1);
						}
						return "exception";
					}
				}
			} else if (mo.isDownloading()) {
				// An in-progress download is watched for four seconds. A changed downloadFlag
				// means another worker is active, so downloading is returned; an unchanged flag
				// means the download is taken as stalled.
				for (int i = 0; i < 4; i++) {
					try {
						Thread.sleep(1000);
						MessageObject mo1 = MessageObjectFile.read(objid);
						if (mo1.getDownloadFlag() != mo.getDownloadFlag()) {
							return "downloading";
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(e);
						}
						return "exception";
					}
				}
			}
		}
		// A fresh record replaces any earlier one. It points into the cache directory with status
		// 1 and flag 1, and it is saved before the transfer, so a concurrent call reads this
		// record.
		mo = new MessageObject();
		mo.setObjid(objid);
		try {
			mo.setLocalPath(getMsgObjPath(objid));
		} catch (Exception e2) {
			if (callback != null) {
				callback.onFailure(e2);
			}
			return "exception";
		}
		mo.setLen(len);
		mo.setDownloadZt((short) 1);
		mo.setDownloadFlag(1);
		try {
			MessageObjectFile.save(mo);
		} catch (IOException e3) {
			if (callback != null) {
				callback.onFailure(e3);
			}
			return "exception";
		}
		final MessageObject mo0 = mo;
		try {
			DownloadClient client = new DownloadClient(mo0.getLocalPath());
			client.setStreamMonitor(monitor);
			MessageObjectService service = ClientFactory
					.createService(MessageObjectService.class);
			// Waits for the sender's upload to finish, polling up to 60 times. The delay grows by
			// a second every ten tries: tries 0 to 9 wait 1 s and tries 50 to 59 wait 6 s, about
			// 210 s in total. The download starts after the loop whether or not the upload was
			// reported finished.
			for (int i = 0; i < 60; i++) {
				if (service.isUploadFinish(objid)) {
					break;
				} else {
					Thread.sleep(1000 * (i / 10 + 1));
				}
			}
			service.download(objid, client);
			// The client's final path is stored, the status set to 2 and the flag bumped, so the
			// record now counts as downloaded.
			mo0.setLocalPath(client.getPath());
			mo0.setDownloadZt((short) 2);
			mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
			MessageObjectFile.save(mo0);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(e);
			}
			return "exception";
		}
		return mo0.getLocalPath();
	}

	/**
	 * 执行上传文件
	 * 
	 * @param objid
	 * @param callback
	 * @param monitor
	 */
	public static String processUploadMessage(final String objid,
			final Callback<String> callback, final StreamMonitor monitor) {
		MessageObject mo;
		try {
			// The checks match processUploadMessageByService. The upload then runs in a
			// ProgressExecutor, and the local path is returned at once, before the transfer
			// finishes.
			mo = MessageObjectFile.read(objid);
			if (mo == null) {
				return null;
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onFailure(e);
			}
			return null;
		}
		if (mo.isUpload()) {
			if (callback != null) {
				callback.onSuccess("uploaded");
			}
			return mo.getLocalPath();
		} else if (mo.isUploading()) {
			for (int i = 0; i < 6; i++) {
				try {
					Thread.sleep(1000);
					MessageObject mo1 = MessageObjectFile.read(objid);
					if (mo.getUploadFlag() != mo1.getUploadFlag()) {
						return null;
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(e);
					}
					return null;
				}
			}
		}
		mo.setObjid(objid);
		File f = new File(mo.getLocalPath());
		if (!f.exists()) {
			if (callback != null) {
				callback.onFailure(new Exception("本地文件不存在:"
						+ mo.getLocalPath()));
			} else {
				Log.d(TAG, "本地文件不存在:" + mo.getLocalPath());
			}
			return null;
		}
		ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(null, 0) {

			@Override
			public Boolean execute() throws Exception {
				UploadClient client = new UploadClient(mo.getLocalPath());
				// Stream events travel through sendProcessMessage to doProcessMessage below, which
				// calls the caller's monitor. Each event also bumps uploadFlag and saves the
				// record, so other callers' six-second polling sees activity.
				client.setStreamMonitor(new StreamMonitor() {
					@Override
					public void fireStreamStart(String name) {
						sendProcessMessage("start", name);
						setUplaodFlag();
					}

					@Override
					public void fireStreamProcess(String name, long times,
							long len) {
						sendProcessMessage("process", new Object[] { name,
								times, len });
						// Together with setUplaodFlag, this raises the flag by two for each
						// progress event.
						mo.setUploadFlag(mo.getUploadFlag() + 1);
						setUplaodFlag();
					}

					@Override
					public void fireStreamFinish(String name, long total) {
						sendProcessMessage("finish", new Object[] { name,
								total });
						mo.setUploadFlag(mo.getUploadFlag() + 1);
						setUplaodFlag();
					}

					@Override
					public void fireInterruped(String name, long times,
							long len) {
					}
				});
				MessageObjectService service = ClientFactory
						.createService(MessageObjectService.class);
				service.upload(objid, client);
				return true;
			}

			@Override
			public void doResult(Boolean t) {
				// Only a true result marks the upload complete with status 2 before uploadfinish
				// is reported.
				if (t) {
					mo.setUploadZt((short) 2);
					mo.setUploadFlag(mo.getUploadFlag() + 1);
					try {
						MessageObjectFile.save(mo);
					} catch (IOException e) {
						Log.d(TAG, "保存对象异常", e);
					}
					if (callback != null) {
						callback.onSuccess("uploadfinish");
					}
				}
			}

			@Override
			public void doException(Exception ex) {
				if (callback != null) {
					callback.onFailure(ex);
				} else {
					Log.d(TAG, "上传失败", ex);
				}
			}

			@Override
			protected void doProcessMessage(String name, Object obj) {
				if ("start".equals(name)) {
					if (monitor != null) {
						monitor.fireStreamStart((String) obj);
					}
				} else if ("process".equals(name)) {
					if (monitor != null) {
						// Progress payloads are Object arrays of name, times and len, packed by
						// fireStreamProcess above; the numbers are parsed back from their string
						// form.
						Object[] objs = (Object[]) obj;
						String n = (String) objs[0];
						long times = Long.parseLong(objs[1].toString());
						long len = Long.parseLong(objs[2].toString());
						monitor.fireStreamProcess(n, times, len);
					}
				} else if ("finish".equals(name)) {
					if (monitor != null) {
						Object[] objs = (Object[]) obj;
						String n = (String) objs[0];
						long total = Long.parseLong(objs[1].toString());
						monitor.fireStreamFinish(n, total);
					}
				}
			}

			// Marks the record as uploading with status 1 and saves it. Save failures are only
			// logged, so the transfer continues.
			private void setUplaodFlag() {
				mo.setUploadZt((short) 1);
				mo.setUploadFlag(mo.getUploadFlag() + 1);
				try {
					MessageObjectFile.save(mo);
				} catch (IOException e) {
					Log.d(TAG, "", e);
				}
			}

		};
		pe.start();
		return mo.getLocalPath();
	}

	/**
	 * 执行上传文件
	 * 
	 * @param objid
	 * @param callback
	 * @param monitor
	 */
	public static String syncProcessUploadMessage(final String objid,
			final Callback<String> callback, final StreamMonitor monitor) {
		MessageObject mo;
		try {
			// The checks are the same as in the other upload methods. Here the upload runs on the
			// calling thread, and the callback hears uploadfinish before the path is returned.
			mo = MessageObjectFile.read(objid);
			if (mo == null) {
				return null;
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onFailure(e);
			}
			return null;
		}
		if (mo.isUpload()) {
			if (callback != null) {
				callback.onSuccess("uploaded");
			}
			return mo.getLocalPath();
		} else if (mo.isUploading()) {
			for (int i = 0; i < 6; i++) {
				try {
					Thread.sleep(1000);
					MessageObject mo1 = MessageObjectFile.read(objid);
					if (mo.getUploadFlag() != mo1.getUploadFlag()) {
						return null;
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(e);
					}
					return null;
				}
			}
		}
		mo.setObjid(objid);
		File f = new File(mo.getLocalPath());
		if (!f.exists()) {
			if (callback != null) {
				callback.onFailure(new Exception("本地文件不存在:"
						+ mo.getLocalPath()));
			} else {
				Log.d(TAG, "本地文件不存在:" + mo.getLocalPath());
			}
			return null;
		}
		try {
			UploadClient client = new UploadClient(mo.getLocalPath());
			// The monitor is called without a null check in each event, so callers must pass one.
			client.setStreamMonitor(new StreamMonitor() {
				@Override
				public void fireStreamStart(String name) {
					setUplaodFlag();
					monitor.fireStreamStart(name);
				}

				@Override
				public void fireStreamProcess(String name, long times,
						long len) {
					mo.setUploadFlag(mo.getUploadFlag() + 1);
					setUplaodFlag();
					monitor.fireStreamProcess(name, times, len);
				}

				@Override
				public void fireStreamFinish(String name, long total) {
					mo.setUploadFlag(mo.getUploadFlag() + 1);
					setUplaodFlag();
					monitor.fireStreamFinish(name, total);
				}

				@Override
				public void fireInterruped(String name, long times, long len) {
					monitor.fireInterruped(name, times, len);
				}

				private void setUplaodFlag() {
					mo.setUploadZt((short) 1);
					mo.setUploadFlag(mo.getUploadFlag() + 1);
					try {
						MessageObjectFile.save(mo);
					} catch (IOException e) {
						Log.d(TAG, "", e);
					}
				}
			});
			MessageObjectService service = ClientFactory
					.createService(MessageObjectService.class);
			service.upload(objid, client);
			// Reached only when upload returned normally; the record is then marked complete with
			// status 2.
			mo.setUploadZt((short) 2);
			mo.setUploadFlag(mo.getUploadFlag() + 1);
			try {
				MessageObjectFile.save(mo);
			} catch (IOException e) {
				Log.d(TAG, "保存对象异常", e);
			}
			if (callback != null) {
				callback.onSuccess("uploadfinish");
			}
		} catch (Exception e1) {
			if (callback != null) {
				callback.onFailure(e1);
			} else {
				Log.d(TAG, "上传失败", e1);
			}
		}
		return mo.getLocalPath();
	}

	/**
	 * 执行下载文件
	 * 
	 * @param objid
	 * @param len
	 * @param monitor
	 * @throws Exception
	 */
	public static String synProcessDownloadMessage(final String objid, int len,
			final StreamMonitor monitor) throws Exception {
		// Throwing variant of processDownloadMessageByService: I/O and service errors propagate,
		// and null takes the place of the downloading marker.
		MessageObject mo = MessageObjectFile.read(objid);
		if (mo != null) {
			mo.setObjid(objid);
			if (mo.isDownload()) {
				File f = new File(mo.getLocalPath());
				if (f.exists()) {
					return mo.getLocalPath();
				} else {
					mo.setDownloadFlag(1);
					MessageObjectFile.save(mo);
				}
			} else if (mo.isDownloading()) {
				for (int i = 0; i < 4; i++) {
					Thread.sleep(1000);
					MessageObject mo1 = MessageObjectFile.read(objid);
					if (mo1.getDownloadFlag() != mo.getDownloadFlag()) {
						return null;
					}
				}
			}
		}
		mo = new MessageObject();
		mo.setObjid(objid);
		mo.setLocalPath(getMsgObjPath(objid));
		mo.setLen(len);
		mo.setDownloadZt((short) 1);
		mo.setDownloadFlag(1);
		MessageObjectFile.save(mo);
		final MessageObject mo0 = mo;
		DownloadClient client = new DownloadClient(mo0.getLocalPath());
		// Progress and finish events bump downloadFlag and save the record, so other callers'
		// four-second polling sees the download is alive. The caller's monitor is optional here.
		client.setStreamMonitor(new StreamMonitor() {
			@Override
			public void fireStreamStart(String name) {
				if (monitor != null) {
					monitor.fireStreamStart(name);
				}
			}

			@Override
			public void fireStreamProcess(String name, long times,
					long len) {
				setDownloadFlag();
				if (monitor != null) {
					monitor.fireStreamProcess(name, times, len);
				}
			}

			@Override
			public void fireStreamFinish(String name, long total) {
				setDownloadFlag();
				if (monitor != null) {
					monitor.fireStreamFinish(name, total);
				}
			}

			@Override
			public void fireInterruped(String name, long times, long len) {
				if (monitor != null) {
					monitor.fireInterruped(name, times, len);
				}
			}

			private void setDownloadFlag() {
				mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
				try {
					MessageObjectFile.save(mo0);
				} catch (IOException e) {
					Log.d(TAG, "保存对象异常", e);
				}
			}
		});
		MessageObjectService service = ClientFactory
				.createService(MessageObjectService.class);
		// Same wait for the upload as in processDownloadMessageByService, up to about 210 s, and
		// the download proceeds afterwards either way.
		for (int i = 0; i < 60; i++) {
			if (service.isUploadFinish(objid)) {
				break;
			} else {
				Thread.sleep(1000 * (i / 10 + 1));
			}
		}
		service.download(objid, client);
		mo0.setLocalPath(client.getPath());
		mo0.setDownloadZt((short) 2);
		mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
		MessageObjectFile.save(mo0);
		return mo0.getLocalPath();
	}

	/**
	 * 执行下载文件
	 * 
	 * @param objid
	 * @param len
	 * @param callback
	 * @param monitor
	 */
	public static String processDownloadMessage(final String objid, int len,
			final Callback<String> callback, final StreamMonitor monitor) {
		MessageObject mo;
		try {
			// Uses the same checks and fresh record as processDownloadMessageByService, but the
			// transfer runs in a ProgressExecutor. The planned cache path is returned immediately,
			// and the final path reaches the callback in doResult.
			mo = MessageObjectFile.read(objid);
		} catch (IOException e1) {
			if (callback != null) {
				callback.onFailure(e1);
			}
			return "exception";
		}
		if (mo != null) {
			mo.setObjid(objid);
			if (mo.isDownload()) {
				File f = new File(mo.getLocalPath());
				if (f.exists()) {
					return mo.getLocalPath();
				} else {
					mo.setDownloadFlag(1);
					try {
						MessageObjectFile.save(mo);
					} catch (IOException e1) {
						if (callback != null) {
							callback.onFailure(e1);
						}
						return "exception";
					}
				}
			} else if (mo.isDownloading()) {
				for (int i = 0; i < 4; i++) {
					try {
						Thread.sleep(1000);
						MessageObject mo1 = MessageObjectFile.read(objid);
						if (mo1.getDownloadFlag() != mo.getDownloadFlag()) {
							return "downloading";
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(e);
						}
						return "exception";
					}
				}
			}
		}
		mo = new MessageObject();
		mo.setObjid(objid);
		try {
			mo.setLocalPath(getMsgObjPath(objid));
		} catch (Exception e2) {
			if (callback != null) {
				callback.onFailure(e2);
			}
			return "exception";
		}
		mo.setLen(len);
		mo.setDownloadZt((short) 1);
		mo.setDownloadFlag(1);
		try {
			MessageObjectFile.save(mo);
		} catch (IOException e3) {
			if (callback != null) {
				callback.onFailure(e3);
			}
			return "exception";
		}
		final MessageObject mo0 = mo;
		ProgressExecutor<Void> pe = new ProgressExecutor<Void>(null, 0) {

			@Override
			public Void execute() throws Exception {
				DownloadClient client = new DownloadClient(mo0.getLocalPath());
				client.setStreamMonitor(new StreamMonitor() {
					@Override
					public void fireStreamStart(String name) {
						sendProcessMessage("start", name);
					}

					@Override
					public void fireStreamProcess(String name, long times,
							long len) {
						sendProcessMessage("process", new Object[] { name,
								times, len });
						setDownloadFlag();
					}

					@Override
					public void fireStreamFinish(String name, long total) {
						sendProcessMessage("finish", new Object[] { name,
								total });
						setDownloadFlag();
					}

					@Override
					public void fireInterruped(String name, long times,
							long len) {
					}
				});
				MessageObjectService service = ClientFactory
						.createService(MessageObjectService.class);
				for (int i = 0; i < 60; i++) {
					if (service.isUploadFinish(objid)) {
						break;
					} else {
						Thread.sleep(1000 * (i / 10 + 1));
					}
				}
				service.download(objid, client);
				// The client's path replaces the planned path before doResult marks the record
				// downloaded.
				mo0.setLocalPath(client.getPath());
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Status 2 and a bumped flag mark the download complete. A save failure is logged,
				// but success is still reported.
				mo0.setDownloadZt((short) 2);
				mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
				try {
					MessageObjectFile.save(mo0);
				} catch (IOException e) {
					Log.d(TAG, "保存对象异常", e);
				}
				if (callback != null) {
					callback.onSuccess(mo0.getLocalPath());
				}
			}

			@Override
			public void doException(Exception ex) {
				if (callback != null) {
					callback.onFailure(ex);
				} else {
					Log.d(TAG, "上传失败", ex);
				}
			}

			@Override
			protected void doProcessMessage(String name, Object obj) {
				if ("start".equals(name)) {
					if (monitor != null) {
						monitor.fireStreamStart((String) obj);
					}
				} else if ("process".equals(name)) {
					if (monitor != null) {
						Object[] objs = (Object[]) obj;
						String n = (String) objs[0];
						long times = Long.parseLong(objs[1].toString());
						long len = Long.parseLong(objs[2].toString());
						monitor.fireStreamProcess(n, times, len);
					}
				} else if ("finish".equals(name)) {
					if (monitor != null) {
						Object[] objs = (Object[]) obj;
						String n = (String) objs[0];
						long total = Long.parseLong(objs[1].toString());
						monitor.fireStreamFinish(n, total);
					}
				}
			}

			private void setDownloadFlag() {
				mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
				try {
					MessageObjectFile.save(mo0);
				} catch (IOException e) {
					Log.d(TAG, "保存对象异常", e);
				}
			}
		};
		pe.start();
		return mo0.getLocalPath();
	}

	private static void waitingLogin() throws Exception {
		// Polls the login state every 50 ms, adding 20 to t on each pass, until logged in or until
		// t exceeds 6000. That is at most 301 passes, about 15 s of sleeping. It returns normally
		// on timeout, so callers go on whether or not login happened.
		int t = 0;
		while (!im.isLogined() && t <= 6 * 1000) {
			t += 20;
			Thread.sleep(50);
		}
	}

	/**
	 * 加群
	 * 
	 * @param qid
	 * @throws Exception
	 */
	public static void joinQun(final Context con, final String qid)
			throws Exception {
		// The group address is built before the proxy is checked, and with no proxy the call does
		// nothing. A dead binder triggers a rebind whose callback calls joinQun again.
		String imqid = getImQunOrDiscussUrl(qid);
		try {
			if (im != null) {
				im.joinQun(imqid);
			}
		} catch (DeadObjectException e1) {
			Log.d(TAG, "重连加群");
			ServiceConnection conn = new Connection() {
				protected void callbackExec() {
					super.callbackExec();
					try {
						joinQun(con, qid);
					} catch (Exception e) {
						Log.d(TAG, "重连加群异常", e);
					}
				}
			};
			startService(conn);
		}
	}

	/**
	 * 通知消息被接收
	 * 
	 * @param con
	 * @param id
	 * @throws Exception
	 */
	public static void fireReceived(final Context con, final String id)
			throws Exception {
		try {
			// Acknowledges a received message id to the service, with the same rebind-and-retry
			// pattern as joinQun. Nothing happens while no proxy is held.
			if (im != null) {
				im.fireReceived(id);
			}
		} catch (DeadObjectException e1) {
			Log.d(TAG, "重连通知接收");
			ServiceConnection conn = new Connection() {
				protected void callbackExec() {
					super.callbackExec();
					try {
						fireReceived(con, id);
					} catch (Exception e) {
						Log.d(TAG, "重连通知接收异常", e);
					}
				}
			};
			startService(conn);
		}
	}

	public static void setNotificationParam(int icon, String action,
			String title, String ring, String shark) {
		// The values are only stored here; they take effect at the next service connection.
		nmIcon = icon;
		nmAciton = action;
		nmTitle = title;
		nmRing = ring;
		nmShark = shark;
	}

	public static boolean isQunMessage(String from) {
		// Matches the @conference. segment that getImQunOrDiscussUrl adds to group and discussion
		// addresses.
		return from.contains("@conference.");
	}

	public static boolean isLogin() {
		// Without a proxy the answer is false. Otherwise the login query runs through SyncThread,
		// and any exception, including a dead binder, counts as not logged in.
		if (im == null) {
			return false;
		} else {
			SyncThread<Boolean, Exception> st = new SyncThread<Boolean, Exception>() {
				@Override
				public Boolean doMethod() throws Exception {
					return im.isLogined();
				}
			};
			try {
				return st.execute();
			} catch (Exception e) {
				return false;
			}
		}
	}

	public static void resetNotify() {
		// With no proxy, only the service is started and the reset itself is not performed on this
		// call. With a proxy, failures of the reset are logged.
		if (im == null) {
			IMManager.startService();
		} else {
			SyncThread<Void, Exception> st = new SyncThread<Void, Exception>() {
				@Override
				public Void doMethod() throws Exception {
					im.resetNotify();
					return null;
				}
			};
			try {
				st.execute();
			} catch (Exception e) {
				Log.d(TAG, "resetNotify", e);
			}
		}
	}
}
