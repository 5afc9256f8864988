/*
 * Static helpers that point a SimpleDraweeView at an image URI. A null view is ignored.
 */
package com.android.controls.fresco;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/** 用 Fresco 给 SimpleDraweeView 加载网络图片或本地资源图片 */
public class ImageLoader {
	public static void loadImage(SimpleDraweeView view, String url) {
		if (view == null)
			return;
		// A null or empty URL passes a null URI, which clears the view instead of parsing an empty
		// string.
		view.setImageURI(url == null || url.length() == 0 ? null : Uri.parse(url));
	}

	public static void loadDrawable(SimpleDraweeView view, int resId) {
		if (view == null)
			return;
		// Builds a URI with Fresco's local resource scheme whose path is the decimal resource id.
		view.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(resId)).build());
	}
}
