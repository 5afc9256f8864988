/*
 * Each call builds a new config object. The disk cache is capped at DISK_CACHE_SIZE and kept under
 * the application's cache directory, which the system may clear.
 */
package com.android.controls.fresco.config;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/** Fresco 图片管道配置：缩放解码，磁盘缓存放在应用缓存目录下的 imageloader。 */
public class ImageLoaderConfig {
	/**
	 * 40 × 1024 × 1024 = 41,943,040 bytes.
	 */
	private static final long DISK_CACHE_SIZE = 40L * 1024 * 1024;

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		DiskCacheConfig disk = DiskCacheConfig.newBuilder(context)
				.setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
				.setBaseDirectoryName("imageloader")
				.setMaxCacheSize(DISK_CACHE_SIZE)
				.build();
		return ImagePipelineConfig.newBuilder(context)
				.setDownsampleEnabled(true)
				.setMainDiskCacheConfig(disk)
				.build();
	}
}
