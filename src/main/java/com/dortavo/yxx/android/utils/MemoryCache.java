/*
 * Bitmap cache in an access-ordered map, so get() also marks an entry as recently used. A running
 * byte total is checked against one eighth of the heap limit, e.g. 32 MB for a 256 MB heap.
 */
package com.dortavo.yxx.android.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存(LRU，按字节数限制为最大内存的 1/8)。可存 null 值，表示"已知没有图片"。
 */
public class MemoryCache {
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size;
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		synchronized (cache) {
			Bitmap old = cache.put(key, bitmap);
			size += bytes(bitmap) - bytes(old);
			java.util.Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
			// Evicts least recently used entries first but skips the key just stored, so a single
			// bitmap above the limit stays while all others go.
			while (size > limit && it.hasNext()) {
				Map.Entry<String, Bitmap> e = it.next();
				if (e.getKey().equals(key))
					continue;
				size -= bytes(e.getValue());
				it.remove();
			}
		}
	}

	private static long bytes(Bitmap b) {
		return b == null ? 0 : (long) b.getRowBytes() * b.getHeight();
	}
}
