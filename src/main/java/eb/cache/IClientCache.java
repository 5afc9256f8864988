package eb.cache;

import java.util.List;

/**
 * Where a cache loads its entries from.
 */
public interface IClientCache
{
	/** All entries in order; null means the load failed (the cache then keeps what it had). */
	List<? extends CacheEntry<?, ?>> loadEntries() throws Exception;
}
