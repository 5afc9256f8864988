/*
 * Keeps four pages of eight emoticon resource ids plus their 32-entry concatenation, and turns
 * bracketed codes in text into image spans. replace finds each bracket pair with a regex, looks
 * the code up in the given codes array by index, and spans the resource image at the same index
 * over it; the codes and resource arrays are tied together only by position.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dortavo.im.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：各页表情图片的资源id（与字符串数组 default_smiley_texts1..4 逐项对应，5 为 1..4 的合集），
 * 以及把文字里的 "[名称]" 换成表情图片。
 */
public class Expressions {

	public static final int[] DEFAULT_SMILEY_RES_IDS = { R.drawable.weixiao, R.drawable.daxiao, R.drawable.ku,
			R.drawable.shengqi, R.drawable.jingya, R.drawable.haixiu, R.drawable.deyi, R.drawable.shui };
	public static final int[] DEFAULT_SMILEY_RES_IDS2 = { R.drawable.zan, R.drawable.woshou, R.drawable.shengli,
			R.drawable.baoquan, R.drawable.guzhang, R.drawable.ok, R.drawable.quantou, R.drawable.gouyin };
	public static final int[] DEFAULT_SMILEY_RES_IDS3 = { R.drawable.aixin, R.drawable.xinsui, R.drawable.meigui,
			R.drawable.diaoxie, R.drawable.liwu, R.drawable.dangao, R.drawable.taiyang, R.drawable.yueliang };
	public static final int[] DEFAULT_SMILEY_RES_IDS4 = { R.drawable.kafei, R.drawable.fan, R.drawable.pijiu,
			R.drawable.xigua, R.drawable.lanqiu, R.drawable.zuqiu, R.drawable.shandian, R.drawable.zhadan };
	/**
	 * Must stay after the four page arrays: static fields initialize in order, and earlier ones
	 * would still be null here.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS5 = concat(DEFAULT_SMILEY_RES_IDS, DEFAULT_SMILEY_RES_IDS2,
			DEFAULT_SMILEY_RES_IDS3, DEFAULT_SMILEY_RES_IDS4);

	/**
	 * Matches a bracket pair with no brackets inside, so in "[[a]" only "[a]" matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Sums the lengths first, then copies each part at the running offset, keeping argument order.
	 */
	private static int[] concat(int[]... parts) {
		int n = 0;
		for (int[] p : parts) {
			n += p.length;
		}
		int[] all = new int[n];
		int i = 0;
		for (int[] p : parts) {
			System.arraycopy(p, 0, all, i, p.length);
			i += p.length;
		}
		return all;
	}

	/**
	 * 把 text 中出现在 codes 里的 "[名称]" 换成 resIds 中同位置的图片（按行高缩放），其余文字不变。
	 */
	public static CharSequence replace(Context ctx, String text, String[] codes, int[] resIds) {
		SpannableString ss = new SpannableString(text);
		// Icon edge of 20 dp; at density 3.0 that is 60 px square.
		int size = (int) (20 * ctx.getResources().getDisplayMetrics().density);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			String code = m.group();
			// Stops at the shorter of the two arrays; the first equal code wins, and codes not
			// found leave their text untouched.
			for (int i = 0; i < codes.length && i < resIds.length; i++) {
				if (code.equals(codes[i])) {
					// A new Drawable per match, so each span gets its own bounds.
					Drawable d = ctx.getResources().getDrawable(resIds[i]);
					d.setBounds(0, 0, size, size);
					ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return ss;
	}
}
