/*
 * Caches school stages keyed by stage number and picks the current one; getCurrentXd triggers a
 * single load on first use.
 */
package com.dortavo.yxx.android.cache;

import eb.cache.CacheValue;
import eb.cache.android.AndroidCache;

/**
 * 学段：学段号 → Xdcode，由服务器缓存 CacheService.values(本类名) 提供；当前学段是标为默认的一项。
 */
public class XdcodeCache extends AndroidCache<Short, XdcodeCache.Xdcode> {

	private static final long serialVersionUID = 1L;
	public static final XdcodeCache cache = new XdcodeCache();
	/**
	 * Set before refreshing, so an empty result does not cause a reload on every call; volatile so
	 * other threads see it.
	 */
	private volatile boolean loaded;

	public XdcodeCache() {
		super("XdcodeCache");
	}

	/** 当前学段（默认项，没有时取第一项）；取不到时为 null。首次使用时加载。 */
	public Xdcode getCurrentXd() {
		if (!loaded && keys().isEmpty()) {
			loaded = true;
			refresh();
		}
		Xdcode first = null;
		// Returns the first default in values() order; with entries A, B where only B is default,
		// B is returned, and with none marked, A.
		for (Xdcode x : values()) {
			if (x.isDefaultValue()) {
				return x;
			}
			if (first == null) {
				first = x;
			}
		}
		return first;
	}

	/** 一个学段 */
	public static class Xdcode implements eb.io.Serializable, CacheValue {
		private static final long serialVersionUID = 1L;
		private short xdh;// 学段号
		private String mc;// 名称
		private boolean current;// 是否当前学段

		public Xdcode(short xdh, String mc, boolean current) {
			this.xdh = xdh;
			this.mc = mc;
			this.current = current;
		}

		public short getXdh() {
			return xdh;
		}

		@Override
		public Object getValueKey() {
			// The key is the boxed stage number, matching the cache's Short key type.
			return xdh;
		}

		@Override
		public String getValueName() {
			return mc;
		}

		@Override
		public boolean isDefaultValue() {
			return current;
		}
	}
}
