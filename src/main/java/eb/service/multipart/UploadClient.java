package eb.service.multipart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import eb.io.StreamMonitor;

/**
 * A local file sent as the body of a multipart call. The RPC proxy replaces it by the file's bytes.
 */
public class UploadClient
{
	protected final File file;
	protected StreamMonitor monitor;

	public UploadClient(String localPath) throws IOException
	{
		file = new File(localPath);
		if (!file.isFile())
			throw new FileNotFoundException(localPath);
	}

	public void setStreamMonitor(StreamMonitor monitor)
	{
		this.monitor = monitor;
	}

	public String getName()
	{
		return file.getName();
	}

	/** Bytes sent, from the first one to send; subclasses that resume skip a part. */
	protected long getOffset()
	{
		return 0;
	}

	/** Reads the file (from {@link #getOffset()}), reporting start and progress. */
	public byte[] read() throws IOException
	{
		long len = file.length();
		long off = getOffset();
		if (monitor != null)
			monitor.fireStreamStart(getName());
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, len - off));
		InputStream in = new FileInputStream(file);
		long times = 0;
		try
		{
			long done = in.skip(off);
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
				done += n;
				if (monitor != null)
					monitor.fireStreamProcess(getName(), ++times, done);
			}
		}
		catch (IOException e)
		{
			if (monitor != null)
				monitor.fireInterruped(getName(), times, off + out.size());
			throw e;
		}
		finally
		{
			in.close();
		}
		return out.toByteArray();
	}

	/** Called by the proxy once the server accepted the bytes. */
	public void finished()
	{
		if (monitor != null)
			monitor.fireStreamFinish(getName(), file.length());
	}
}
