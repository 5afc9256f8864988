package eb.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the bundled classpath resource &lt;name&gt;.properties (e.g. AppServer.properties).
 */
public class PropertyReader
{
	private final Properties props = new Properties();

	public PropertyReader(String name)
	{
		InputStream in = PropertyReader.class.getClassLoader().getResourceAsStream(name + ".properties");
		if (in == null)
			return;
		try
		{
			props.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("读取配置失败:" + name, e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The value, or null when the key is absent. */
	public String getString(String key)
	{
		String v = props.getProperty(key);
		return v == null ? null : v.trim();
	}
}
