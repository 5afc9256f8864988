/*
 * Page listener for a four-page emoticon panel. On each page selection it highlights that page's
 * dot indicator, and on the first visit to pages 1 to 3 it reads that page's string-array resource
 * and binds a ChatBiaoQingAdapter to the page's GridView, passing the shared EditText. Page 0's
 * grid is not filled here.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;

public class Expression implements ViewPager.OnPageChangeListener {
	public static String mSmileyTexts1[];
	public static String mSmileyTexts2[];
	public static String mSmileyTexts3[];
	public static String mSmileyTexts4[];

	public static final int DEFAULT_SMILEY_TEXTS1 = R.array.default_smiley_texts1;
	public static final int DEFAULT_SMILEY_TEXTS2 = R.array.default_smiley_texts2;
	public static final int DEFAULT_SMILEY_TEXTS3 = R.array.default_smiley_texts3;
	public static final int DEFAULT_SMILEY_TEXTS4 = R.array.default_smiley_texts4;

	/**
	 * One flag per grid, so each adapter is built at most once per instance even when a page is
	 * selected again.
	 */
	private boolean view2Chaged = false;
	private boolean view3Chaged = false;
	private boolean view4Chaged = false;
	private Context context;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private EditText editText;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;

	public Expression(Context context, EditText editText, ImageView page0, ImageView page1, ImageView page2,
			ImageView page3, GridView gView2, GridView gView3, GridView gView4) {
		super();
		this.context = context;
		this.editText = editText;
		this.page0 = page0;
		this.page1 = page1;
		this.page2 = page2;
		this.page3 = page3;
		this.gView2 = gView2;
		this.gView3 = gView3;
		this.gView4 = gView4;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * arg0 is the selected page index. Each case passes that page's dot as the first argument,
	 * which is the one shown focused.
	 */
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			setDottedBg(page0, page1, page2, page3, context);
			break;
		case 1:
			setDottedBg(page1, page0, page2, page3, context);
			if (!view2Chaged) {
				view2Chaged = true;
				TextToFace(mSmileyTexts2, DEFAULT_SMILEY_TEXTS2, Expressions.DEFAULT_SMILEY_RES_IDS2, gView2,
						editText, context);
			}
			break;
		case 2:
			setDottedBg(page2, page1, page0, page3, context);
			if (!view3Chaged) {
				view3Chaged = true;
				TextToFace(mSmileyTexts3, DEFAULT_SMILEY_TEXTS3, Expressions.DEFAULT_SMILEY_RES_IDS3, gView3,
						editText, context);
			}
			break;
		case 3:
			setDottedBg(page3, page1, page0, page2, context);
			if (!view4Chaged) {
				view4Chaged = true;
				TextToFace(mSmileyTexts4, DEFAULT_SMILEY_TEXTS4, Expressions.DEFAULT_SMILEY_RES_IDS4, gView4,
						editText, context);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first image gets the focused drawable and the other three get the unfocused one, so
	 * their order does not matter.
	 */
	public static void setDottedBg(ImageView i1, ImageView i2, ImageView i3, ImageView i4, Context context) {
		i1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
		i2.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
		i3.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
		i4.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
	}

	/**
	 * Reads the labels from the resource id textToInt and builds the adapter from those labels,
	 * the face image ids and the edit text.
	 */
	public static void TextToFace(String[] text, int textToInt, int[] face, GridView gv, EditText mEditText,
			Context context) {
		String[] stringArray = context.getResources().getStringArray(textToInt);
		ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(context, stringArray, face, mEditText);
		gv.setAdapter(biaoqingAdapter);
	}
}
