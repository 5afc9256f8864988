/*
 * Keeps the IM connection alive from a separate service: it starts and binds IMService. A daemon
 * thread periodically checks the bound IM interface, reconnecting when it is not logged in or a
 * ping fails. Screen-on events, once-a-minute time ticks and connectivity changes all go through
 * receive, which restarts the thread if it has died and asks it to check at once. The binder field
 * im is set by the connection callback and read by the thread; onDestroy unregisters both
 * receivers, interrupts the thread and unbinds.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import eb.android.AndroidUtils;

import org.apache.log4j.Logger;

public class KeepAliveService extends Service {

	private final static String TAG = "KeepAliveService";
	private static final Logger log = Logger.getLogger(KeepAliveReceiver.class);
	/**
	 * Null until IMServiceConnection is connected and again after a disconnect; keepAlive treats
	 * null as a reason to start and bind the service.
	 */
	private IM im = null;
	private IMServiceConnection connection;
	private KeepAliveThread aliveThread;
	private AliveReceiver aliveReceiver;
	private NetworkConnectionReceiver networkReceiver;

	@Override
	public void onCreate() {
		// 注册广播
		initTimer();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "KeepAliveService destroy");
		if (log.isDebugEnabled()) {
			log.debug("destroy");
		}
		if (aliveReceiver != null) {
			unregisterReceiver(aliveReceiver);
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		if (aliveThread != null) {
			aliveThread.interrupt();
		}
		if (connection != null) {
			unbindService(connection);
		}
	}

	/**
	 * Called from onCreate, so the receivers are registered and the thread is running before any
	 * start command arrives.
	 */
	private void initTimer() {
		aliveReceiver = new AliveReceiver();
		networkReceiver = new NetworkConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();

		// Both actions are delivered only to receivers registered at runtime; TIME_TICK arrives
		// once a minute.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(aliveReceiver, intentFilter);
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		aliveThread = new KeepAliveThread();
		aliveThread.setDaemon(true);
		aliveThread.start();
	}

	/**
	 * 保活
	 */
	private synchronized boolean keepAlive() {
		// Returns true only when the user chose to exit, or when the service is logged in and
		// answers a ping; every other path returns false, which makes the thread retry after a
		// short delay.
		boolean ret = false;

		// With no binder yet the service is started and bound; im arrives asynchronously through
		// the connection, so this pass still returns false.
		if (im == null) {
			startService();
		} else {

			try {

				if (im.isExit()) {
					// 如果选择退出
					ret = true;
				} else if (!AndroidUtils.isNetworkConnect(this)) {
					// 网络不触发，由网络监听触发
					Log.d(TAG, "网络不通");
					if (log.isDebugEnabled()) {
						Log.d(TAG, "isDebugEnabled()=" + log.isDebugEnabled());
						log.debug("KeepAlive 网络不通");
					}
				} else if (!im.isLogined()) {
					// im意外关闭了
					Log.d(TAG, "!im.isLogined");

					// The reconnect result is only logged and the method still returns false, so a
					// successful reconnect is confirmed by the next check's ping.
					boolean connResult = im.reConnection();
					Log.d(TAG, "KeepAlive 掉线重连:" + connResult);
					if (log.isDebugEnabled()) {
						log.debug("KeepAlive 掉线重连:" + connResult);
					}
					Log.d(TAG, "已掉线");
				} else {
					Log.d(TAG, "im.isLogined");

					if (im != null) {
						// Logged in but failing a ping is handled like a dropped link and
						// reconnected.
						if (!im.pingServer()) {
							Log.d(TAG, "!im.pingServer");
							boolean ok = im.reConnection();
							if (log.isDebugEnabled()) {
								log.debug("在线，ping失败, 重连:" + ok);
							}
						} else {
							Log.d(TAG, "im.pingServer");
							if (log.isDebugEnabled()) {
								log.debug("在线");
							}
							ret = true;
						}
					}
				}
			} catch (DeadObjectException e) {
				if (log.isDebugEnabled()) {
					log.debug("keepalive dead restart");
				}
				// A dead binder means the remote side is gone; starting and binding again replaces
				// im once the new connection is reported.
				startService();
			} catch (RemoteException e) {
				Log.d(TAG, "异常", e);
				if (log.isDebugEnabled()) {
					log.debug("keepalive 异常", e);
				}
			}
		}

		return ret;
	}

	private boolean checkImService() {
		// Reports false both when no binder is held and when the remote call fails, which ends the
		// thread's wait early.
		boolean ret = false;
		if (im != null) {
			try {
				ret = im.isLogined();
			} catch (DeadObjectException e) {
			} catch (RemoteException e) {
			}
		}
		return ret;
	}

	private class AliveReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);
			// 点亮屏幕时或者整分时都检查一下im
			if (Intent.ACTION_SCREEN_ON.equals(action)
					|| Intent.ACTION_TIME_TICK.equals(action)) {
				if (log.isDebugEnabled()) {
					Log.d(TAG, action);
					log.debug("Keep Alive: " + action);
				}
				receive(context);
			}

		}

	}

	private void startService() {
		Intent service = new Intent(this, IMService.class);
		service.putExtra("alive", "1");
		startService(service);
		// Every call binds the same connection object, so onDestroy's one unbind releases it; im is
		// set once that connection is established.
		if (connection == null) {
			connection = new IMServiceConnection();
		}
		bindService(service, connection, BIND_AUTO_CREATE);
	}

	private class IMServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the IM interface used by every remote call in this class.
			im = IM.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing im makes the next keepAlive start and bind the service again.
			if (im != null) {
				try {
					im.disconnect();
				} catch (RemoteException e) {
					Log.d(TAG, "onServiceDisconnected", e);
				}
				im = null;
			}
		}
	}

	private class KeepAliveThread extends Thread {

		public KeepAliveThread() {
			super("IMKeepAliveThread");
		}

		/**
		 * Wait in seconds after a successful check.
		 */
		private static final int DELAY_DEFAULT = 120;

		/**
		 * Set from receive on another thread; makes run skip the wait once, and is cleared after
		 * each check.
		 */
		private boolean immediateCheck;

		private int delayTime = DELAY_DEFAULT;

		private int faildNum = 0;

		/**
		 * Wait in seconds after a failed check, before getNextTime applies its multiplier.
		 */
		private static final int DELAY_FAILD = 4;

		public void setCheckImmediate() {
			this.immediateCheck = true;
		}

		@Override
		public void run() {
			int i;
			Log.d(TAG, "KeeAliveThread start");
			for (;;) {
				if (isInterrupted())
					break;

				if (!immediateCheck) {

					/*
					 * 每秒计时，每30s检查一次本服务与IM的连接状态，有问题则提前结束等待进行保活
					 */
					i = getNextTime();

					// Counts down one second per pass; a pending immediate check, or a failed
					// binder check on each multiple of 30, ends the wait early. With delays under
					// 30 seconds no binder check happens during the wait.
					while (i > 0 && !immediateCheck) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							interrupt(); // onDestroy's stop: no check after it
							break;
						}

						if (i % 30 == 0) {
							Log.d(TAG, "check");
							if (!checkImService()) {
								Log.d(TAG, "!checkImService()="
										+ !checkImService());
								break;
							}
						}
						i--;
					}
				}
				if (isInterrupted())
					break;
				Log.d(TAG, "check out");
				// A success restores the 120-second delay and clears the failure count; a failure
				// sets the 4-second delay and counts up for getNextTime.
				boolean alive = keepAlive();
				if (alive) {
					this.delayTime = DELAY_DEFAULT;
					this.faildNum = 0;
				} else {
					this.delayTime = DELAY_FAILD;
					this.faildNum++;
				}

				immediateCheck = false;

				Log.d(TAG, "!isInterrupted()=" + !isInterrupted());
			}
			log.info("KeepAliveThread exit");
		}

		private int getNextTime() {
			// Multiplies delayTime by faildNum / 6 only when faildNum is a multiple of 6,
			// otherwise by 1; a multiplier of 0 or above 20 becomes 1, and above 20 also resets
			// the count. For example 0 failures gives 120 s, 7 gives 4 s, 12 gives 8 s, and 126
			// resets to 4 s.
			int failTimes = 1;
			if (this.faildNum % 6 == 0) {
				failTimes = this.faildNum / 6;
			}

			if (failTimes <= 0 || failTimes > 20) {
				if (failTimes > 20) {
					this.faildNum = 0;
				}
				failTimes = 1;
			}

			return this.delayTime * failTimes;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void receive(Context context) {

		// Without network no check is requested; the next connectivity or tick broadcast tries
		// again.
		if (!AndroidUtils.isNetworkConnect(context)) {
			if (log.isDebugEnabled()) {
				log.debug("接收激活，网络不通");
			}
			return;
		}

		// A thread that has finished is replaced by a new one, which starts with the default delay
		// and a zero failure count.
		if (aliveThread != null && !aliveThread.isAlive()) {
			aliveThread.interrupt();
			Log.d(TAG, "aliveThread.interrupt();");

			aliveThread = null;
		}
		if (aliveThread == null) {
			aliveThread = new KeepAliveThread();
			aliveThread.setDaemon(true);
			aliveThread.start();
		}
		// Makes the running thread check without waiting out its current delay.
		aliveThread.setCheckImmediate();
	}

	private class NetworkConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "network change");
			if (log.isDebugEnabled()) {
				log.debug("network change");
			}
			receive(context);

		}
	}
}
