/*
 * Fills the cache on the client. Each refresh runs initConstantCache, which adds entities through
 * addConstantEntity into a list that is collected and returned as the load result. Entries keep
 * insertion order, and with a duplicate key the later entity replaces the earlier value.
 */
package eb.cache.android;

import java.util.ArrayList;
import java.util.List;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.entity.ConstantEntity;

/**
 * A fixed code-to-name table filled on the client by {@link #initConstantCache()} at each refresh.
 */
public abstract class ConstantCache<K> extends AndroidCache<K, ConstantEntity>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Non-null only while initConstantCache runs inside a refresh, so addConstantEntity may only
	 * be called from there.
	 */
	private transient List<CacheEntry<K, ConstantEntity>> pending;

	public ConstantCache(String name)
	{
		super(name);
	}

	public abstract void initConstantCache();

	@SuppressWarnings("unchecked")
	public void addConstantEntity(ConstantEntity e)
	{
		pending.add(new CacheEntry<K, ConstantEntity>((K) e.getValueKey(), e));
	}

	@Override
	protected IClientCache getClientCacheService()
	{
		return new LocalClientCacheService<K, ConstantEntity>()
		{
			@Override
			protected List<CacheEntry<K, ConstantEntity>> values()
			{
				// Locking on the cache keeps two concurrent refreshes from sharing pending.
				synchronized (ConstantCache.this)
				{
					pending = new ArrayList<CacheEntry<K, ConstantEntity>>();
					initConstantCache();
					List<CacheEntry<K, ConstantEntity>> l = pending;
					pending = null;
					return l;
				}
			}
		};
	}
}
