package eb.cache.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.os.Looper;
import android.util.Log;
import eb.cache.CacheEntry;
import eb.cache.CacheService;
import eb.cache.IClientCache;
import eb.client.ClientFactory;
import eb.client.SyncThread;

/**
 * A named in-memory cache filled by {@link #refresh()} from {@link #getClientCacheService()}
 * (by default the server's CacheService for {@link #getImplClassName()}). Values keep the source's
 * order.
 */
public abstract class AndroidCache<K, V> implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Map<Class<?>, AndroidCache<?, ?>> caches = new HashMap<Class<?>, AndroidCache<?, ?>>();

	private final String cacheName;
	private volatile Map<K, V> map = new LinkedHashMap<K, V>();

	public AndroidCache(String cacheName)
	{
		this.cacheName = cacheName;
	}

	/** The one instance of the class (made with its no-argument constructor on first use). */
	@SuppressWarnings("rawtypes")
	public static synchronized AndroidCache getCache(Class<? extends AndroidCache> c)
	{
		AndroidCache<?, ?> cache = caches.get(c);
		if (cache == null)
		{
			try
			{
				cache = c.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("无法创建缓存:" + c.getName(), e);
			}
			caches.put(c, cache);
		}
		return cache;
	}

	/** The server-side cache implementation this cache loads from. */
	protected String getImplClassName()
	{
		return getClass().getName();
	}

	protected IClientCache getClientCacheService()
	{
		return new IClientCache()
		{
			@Override
			public List<? extends CacheEntry<?, ?>> loadEntries() throws Exception
			{
				return ClientFactory.createService(CacheService.class).values(getImplClassName());
			}
		};
	}

	/**
	 * Reloads the cache and waits for it (on the UI thread the load runs on a worker). A failed load
	 * is logged and leaves the old values.
	 */
	public void refresh()
	{
		try
		{
			SyncThread<List<? extends CacheEntry<?, ?>>, Exception> load = new SyncThread<List<? extends CacheEntry<?, ?>>, Exception>()
			{
				@Override
				public List<? extends CacheEntry<?, ?>> doMethod() throws Exception
				{
					return getClientCacheService().loadEntries();
				}
			};
			List<? extends CacheEntry<?, ?>> entries = Looper.myLooper() == Looper.getMainLooper() ? load.execute() : load.doMethod();
			if (entries == null)
			{
				Log.w("AndroidCache", cacheName + " 加载失败");
				return;
			}
			setEntries(entries);
		}
		catch (Exception e)
		{
			Log.w("AndroidCache", cacheName + " 加载失败", e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void setEntries(List<? extends CacheEntry<?, ?>> entries)
	{
		Map<K, V> m = new LinkedHashMap<K, V>();
		for (CacheEntry<?, ?> e : entries)
			m.put((K) e.getKey(), (V) e.getValue());
		map = m;
	}

	public V get(K key)
	{
		return map.get(key);
	}

	public Set<K> keys()
	{
		return Collections.unmodifiableSet(map.keySet());
	}

	public List<V> values()
	{
		return new ArrayList<V>(map.values());
	}

	/** The values in the order the source gave them. */
	public List<V> sequenceValues()
	{
		return values();
	}
}
