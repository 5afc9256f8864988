package eb.service.multipart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import eb.io.StreamMonitor;

/**
 * Local file receiving the body of a multipart call. The RPC proxy writes the answer's bytes here.
 */
public class DownloadClient
{
	private File file;
	private StreamMonitor monitor;

	public DownloadClient(String localPath)
	{
		file = new File(localPath);
	}

	/** The sender's file name: the bytes go to &lt;localPath&gt;/&lt;name&gt;, so the file keeps its name. */
	public void setName(String name)
	{
		if (name != null && new File(name).getName().length() > 0)
			file = new File(file, new File(name).getName());
	}

	/** Where the bytes are written. */
	public String getPath()
	{
		return file.getPath();
	}

	public void setStreamMonitor(StreamMonitor monitor)
	{
		this.monitor = monitor;
	}

	/** Writes the received bytes (appending when append is true), reporting progress. */
	public void write(byte[] data, boolean append) throws IOException
	{
		String name = file.getName();
		long len = data == null ? 0 : data.length;
		if (monitor != null)
			monitor.fireStreamStart(name);
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		OutputStream out = new FileOutputStream(file, append);
		long done = 0;
		long times = 0;
		try
		{
			while (done < len)
			{
				int n = (int) Math.min(16384, len - done);
				out.write(data, (int) done, n);
				done += n;
				if (monitor != null)
					monitor.fireStreamProcess(name, ++times, done);
			}
		}
		catch (IOException e)
		{
			if (monitor != null)
				monitor.fireInterruped(name, times, done);
			throw e;
		}
		finally
		{
			out.close();
		}
		if (monitor != null)
			monitor.fireStreamFinish(name, len);
	}
}
