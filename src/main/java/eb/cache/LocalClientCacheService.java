package eb.cache;

import java.util.List;

/**
 * A cache source implemented on the client: subclasses supply {@link #values()}.
 */
public abstract class LocalClientCacheService<K, V> implements IClientCache
{
	/** The entries, or null when they could not be had. */
	protected abstract List<CacheEntry<K, V>> values() throws Exception;

	@Override
	public List<CacheEntry<K, V>> loadEntries() throws Exception
	{
		return values();
	}
}
