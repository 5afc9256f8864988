package eb.cache.android;

/**
 * Server system parameters keyed "module.group.name" (e.g. "im.app.domain"), loaded from
 * CacheService.values("eb.cache.android.SysparamCache") by the login before the app reads them.
 */
public class SysparamCache extends AndroidCache<String, String>
{
	private static final long serialVersionUID = 1L;
	public static final SysparamCache cache = new SysparamCache();

	private SysparamCache()
	{
		super("SysparamCache");
	}

	/** The parameter, or null when absent. */
	public String getValue(String module, String group, String name)
	{
		return get(module + "." + group + "." + name);
	}
}
