package eb.client;

import eb.android.AppParam;
import eb.io.PropertyReader;

/**
 * App-wide settings: the server chosen in AppParam over the bundled AppServer properties, and the
 * IM domain/app id set after login.
 */
public class ParamProvider
{
	private final PropertyReader props = new PropertyReader("AppServer");
	private volatile String imDomain;
	private volatile String imAppID;

	/** Value of the bundled AppServer properties (e.g. "QyCodeURL"), null when absent. */
	public String getValue(String key)
	{
		return props.getString(key);
	}

	/**
	 * The application server base URL: AppParam's spec URL when set, otherwise the folder that serves
	 * the bundled urllocation file.
	 */
	public String getAppURL()
	{
		String spec = AppParam.getInstance().getSpecAppUrl();
		if (spec != null && spec.length() > 0)
			return trim(spec);
		String loc = getValue("urllocation");
		return loc == null ? null : loc.substring(0, loc.lastIndexOf('/'));
	}

	private static String trim(String url)
	{
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** The IM domain set after login, else the host of the application server. */
	public String getImDomain()
	{
		return imDomain != null ? imDomain : android.net.Uri.parse(getAppURL()).getHost();
	}

	public void setImDomain(String imDomain)
	{
		this.imDomain = imDomain;
	}

	/** The IM user-id prefix: the one set after login, else AppParam's spec IM app id. */
	public String getImAppID()
	{
		String id = imAppID;
		return id != null ? id : AppParam.getInstance().getSpecImAppID();
	}

	public void setImAppID(String imAppID)
	{
		this.imAppID = imAppID;
	}

	/** Update XML address override; null means &lt;appURL&gt;/&lt;package&gt;.xml. */
	public String getUpdateVersionURL()
	{
		return getValue("updateVersionURL");
	}

	/** APK address override; null means the XML's url or &lt;appURL&gt;/&lt;apk&gt;. */
	public String getUpdateApkURL()
	{
		return getValue("updateApkURL");
	}
}
