package eb.io;

import java.io.File;

public class FileUtils
{
	/** Creates the directory (and its parents); returns it, or null when it cannot be made. */
	public static File makeDir(String dir)
	{
		if (dir == null)
			return null;
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs() ? f : null;
	}
}
