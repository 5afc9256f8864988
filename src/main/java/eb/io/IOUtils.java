package eb.io;

import java.io.IOException;
import java.io.OutputStream;

public class IOUtils
{
	/** A new instance of the named class through its public no-argument constructor. */
	public static Object newInstance(String className) throws Exception
	{
		return Class.forName(className).getConstructor().newInstance();
	}

	/** Closes quietly; null is ignored. */
	public static void closeOutputStream(OutputStream out)
	{
		if (out == null)
			return;
		try
		{
			out.close();
		}
		catch (IOException e)
		{
		}
	}
}
