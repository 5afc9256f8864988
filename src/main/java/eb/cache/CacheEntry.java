package eb.cache;

import eb.io.Serializable;

/**
 * One key/value pair loaded into a cache (also the wire form of {@link CacheService#values}).
 */
public class CacheEntry<K, V> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private K key;
	private V value;

	public CacheEntry(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	public K getKey()
	{
		return key;
	}

	public V getValue()
	{
		return value;
	}
}
