/*
 * Installs a process-wide handler for uncaught exceptions. init records the application context
 * and keeps the previous default handler; each crash is logged, written to a timestamped file
 * under the app's files directory, then handed to that previous handler or, when there was none,
 * ends the process itself.
 */
package com.dortavo.yxx.android.application.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息记到日志和 files/crash/ 下的文件，再交给系统默认处理（结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		// Falls back to the given context when it has no application context.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init leaves things as they are; otherwise defaultHandler would become this
		// object and each crash would recurse into itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "未捕获异常，线程 " + thread.getName(), ex);
		// Saving comes before delegating because the previous handler may terminate the process.
		save(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void save(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			// If the directory cannot be created, nothing is written.
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			// Named to the second and opened without append, so two crashes in the same second
			// share one file and the later one replaces it.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			try {
				pw.println("time=" + time + " thread=" + thread.getName());
				pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
				ex.printStackTrace(pw);
			} finally {
				pw.close();
			}
		} catch (Exception e) {
			// Any failure here, including a null context when init was never called, is only
			// logged, so the crash still reaches the previous handler.
			Log.e(TAG, "保存崩溃信息失败", e);
		}
	}
}
