/*
 * Downloads one URL to a local file on ProgressExecutor's worker thread, showing the percent done
 * in the progress dialog. On success it asks the system to open the file as an Android package.
 * execute streams the body in 16 KB chunks and posts a value through sendProcessMessage whenever
 * the whole percent changes; doProcessMessage turns that value into dialog text on the UI thread.
 * Failures leave execute as exceptions, so ProgressExecutor's doException reports them and
 * doResult is skipped.
 */
package eb.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Downloads url to localPath with a progress dialog; by default then opens the file with the
 * package installer (APKs).
 */
public class DownloadExecutor extends ProgressExecutor<Void>
{
	private final String url;
	private final String localPath;

	public DownloadExecutor(Context ctx, String url, String localPath, int progressDrawable)
	{
		// Not cancelable: Back cannot close the dialog while the file is being written.
		super(ctx, false, progressDrawable);
		dialogTitle = "正在下载，请稍候...";
		this.url = url;
		this.localPath = localPath;
	}

	public void setDialogTitle(String title)
	{
		dialogTitle = title;
	}

	@Override
	public Void execute() throws Exception
	{
		File file = new File(localPath);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked; a directory that could not be made surfaces later
		// when the file is opened.
		if (dir != null)
			dir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 10 seconds, for connecting and for every wait between reads.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try
		{
			// Any status other than 200, including redirects, stops the download before a file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("下载失败(HTTP " + conn.getResponseCode() + "):" + url);
			// -1 when the server sends no length, which makes every progress value -1.
			long len = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[16384];
				long done = 0;
				int n, last = -1;
				while ((n = in.read(buf)) > 0)
				{
					out.write(buf, 0, n);
					done += n;
					// done is a long, so done*100 cannot overflow; with len 1,000,000 and a first
					// chunk of 16,384 bytes, pct is 1.
					int pct = len > 0 ? (int) (done * 100 / len) : -1;
					// Posting only on change limits the messages to about 101 per download instead
					// of one per chunk.
					if (pct != last)
					{
						last = pct;
						sendProcessMessage("process", pct);
					}
				}
			}
			finally
			{
				// Closing the output in finally keeps a partial file from holding an open handle
				// after a failed read.
				out.close();
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
		return null;
	}

	@Override
	protected void doProcessMessage(String name, Object obj)
	{
		int pct = (Integer) obj;
		// The -1 sent for an unknown length leaves the dialog text unchanged.
		if (pct >= 0)
			setDialogMessage(dialogTitle + " " + pct + "%");
	}

	/** Opens the downloaded file with the package installer. */
	@Override
	public void doResult(Void result)
	{
		// Without a context there is nothing to start an Activity from, so the file is left in
		// place.
		if (ctx == null)
			return;
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
		// Required because ctx may be a non-Activity context, which cannot start an Activity
		// without a new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}
}
