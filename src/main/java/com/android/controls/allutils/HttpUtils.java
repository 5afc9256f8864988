/*
 * Blocking HTTP GET helpers plus a dialog that shows only a spinner. open sets timeouts and
 * rejects any status other than 200. loadJson then reads the whole body into memory as UTF-8 text,
 * while downloadFile streams it to a ".tmp" sibling and renames that into place. Both release the
 * connection in finally and report failure as a value, never as an exception.
 * DefaultProgressDialog shows an indeterminate ProgressBar on a transparent window.
 */
package com.android.controls.allutils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	public static final int DOWNLOAD_OK = 0;
	public static final int DOWNLOAD_FAIL = 2;

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout is 15 s, and each read may wait up to 30 s.
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		// getResponseCode sends the request. Any non-200 status disconnects and throws, and
		// callers turn that into "" or DOWNLOAD_FAIL.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new Exception("HTTP " + con.getResponseCode() + ": " + url);
		}
		return con;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Neither stream is closed here; callers close
	 * them.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	/** GET 一个地址并按 UTF-8 返回正文；失败时返回空串(不返回 null)。 */
	public static String loadJson(String url) {
		HttpURLConnection con = null;
		try {
			con = open(url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The entire body is held in memory before decoding, so this suits small responses.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * 把 url 下载到 localPath。返回 0 成功，2 失败(此时不留下不完整的文件)。
	 */
	public static int downloadFile(String localPath, String url) {
		HttpURLConnection con = null;
		File file = new File(localPath);
		// Data goes to the ".tmp" file first, so an existing file at localPath stays untouched
		// unless the whole body arrives.
		File tmp = new File(localPath + ".tmp");
		try {
			File dir = file.getParentFile();
			// Missing parent folders are created before the stream is opened.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			con = open(url);
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// The old target is deleted first so it does not block the rename. If renameTo still
			// fails, the result is DOWNLOAD_FAIL.
			if (file.exists())
				file.delete();
			return tmp.renameTo(file) ? DOWNLOAD_OK : DOWNLOAD_FAIL;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partial ".tmp" file after a failure at any step.
			tmp.delete();
			return DOWNLOAD_FAIL;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** 只显示一个转动图标的进度对话框 */
	public static class DefaultProgressDialog extends Dialog {
		private final int drawableRes;

		public DefaultProgressDialog(Context context, int drawableRes, boolean cancelable) {
			super(context);
			this.drawableRes = drawableRes;
			setCancelable(cancelable);
			setCanceledOnTouchOutside(cancelable);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Must run before the content view is set, which is why it comes ahead of
			// super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			ProgressBar bar = new ProgressBar(getContext());
			bar.setIndeterminate(true);
			// A value of 0 keeps the platform's default spinner drawable.
			if (drawableRes != 0)
				bar.setIndeterminateDrawable(getContext().getResources().getDrawable(drawableRes));
			setContentView(bar);
			// A transparent window background leaves only the spinner visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
