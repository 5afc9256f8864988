package eb.cache;

import java.util.List;

import eb.service.Service;

/**
 * Server-side caches, addressed by the implementation class name a client cache gives
 * (AndroidCache.getImplClassName(); by default the client cache's own class name).
 */
public interface CacheService extends Service
{
	List<CacheEntry<?, ?>> values(String implClassName) throws Exception;
}
