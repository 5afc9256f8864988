/*
 * Turns an image stream into a fixed-size thumbnail: the whole stream is buffered once, measured,
 * decoded with a power-of-two sample size and then scaled exactly to w×h.
 */
package com.dortavo.payandshare.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分享缩略图
 */
public class BitmapUtil {

	/**
	 * 读入整个流，按目标大小采样解码，再缩放成 w×h 的缩略图；流会被关闭，无法解码时返回 null。
	 */
	public static Bitmap getBitmapFromStream(InputStream in, int w, int h) throws IOException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			data = out.toByteArray();
		} finally {
			in.close();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills in only outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Doubles while halving again still covers w×h; e.g. 1000×800 to 100×100 stops at 8
		// (125×100), since 16 would give 62×50.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (src == null)
			return null;
		Bitmap thumb = Bitmap.createScaledBitmap(src, w, h, true);
		// createScaledBitmap can return the source itself when the sizes already match, and that
		// bitmap must not be recycled.
		if (thumb != src)
			src.recycle();
		return thumb;
	}
}
