/*
 * Builds a Fresco drawee view that fills its parent and crops the image with CENTER_CROP to cover
 * the whole area. It starts loading url through the app's ImageLoader before returning the view.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewFactory {
	/** 铺满显示 url 图片的轮播图视图 */
	public static SimpleDraweeView getSimgpleImageView(Context context, String url) {
		SimpleDraweeView v = new SimpleDraweeView(context);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		v.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		ImageLoader.loadImage(v, url);
		return v;
	}
}
