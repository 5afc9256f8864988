/*
 * Client-side cache mapping subject numbers to subject names, registered with its base class under
 * the name KmClientCache.
 */
package com.dortavo.yxx.android.cache;

import eb.cache.android.AndroidCache;

/**
 * 科目：科目号 → 科目名称，由服务器缓存 CacheService.values(本类名) 提供。
 */
public class KmClientCache extends AndroidCache<String, String> {

	private static final long serialVersionUID = 1L;
	public static final KmClientCache cache = new KmClientCache();

	public KmClientCache() {
		super("KmClientCache");
	}
}
