/*
 * Fills a grid of expression cells whose backgrounds are drawables looked up by name from the coll
 * array. Tapping a cell inserts the expression into a shared EditText at its cursor. getView binds
 * the background through getResource and sets a click listener. The listener passes the tapped
 * name, coll and drawable to Expressions.replace and inserts the result into the edit text.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.im.android.R;

import java.lang.reflect.Field;

public class  ChatBiaoQingAdapter extends BaseAdapter {

	static class ViewHolder {
		public TextView tvTextView;
	}

	private LayoutInflater mInflater;
	private String[] coll;
	public EditText editText;
	private Context ctx;
	public int style;
	private int []drawable;

	/**
	 * coll and drawable are handed unchanged to Expressions.replace on every tap; editText
	 * receives the inserted result.
	 */
	public ChatBiaoQingAdapter(Context context, String[] coll,int []drawable, EditText editText) {
		this.ctx = context;
		this.coll = coll;
		this.editText = editText;
		this.drawable=drawable;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.length;
	}

	public Object getItem(int position) {
		return coll[position];
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.singleexpression, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTextView = (TextView) convertView
					.findViewById(R.id.tv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// getResource yields 0 when no drawable matches the stripped name.
		viewHolder.tvTextView.setBackgroundResource(getResource(coll[position]));
		viewHolder.tvTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Insertion goes at getSelectionStart, so text already in the box is kept and the
				// expression lands at the cursor.
				ChatBiaoQingAdapter.this.editText.getText().insert(
						ChatBiaoQingAdapter.this.editText
								.getSelectionStart(), Expressions.replace(
								ctx, coll[position],coll,drawable));
			}
		});
		return convertView;
	}
	/**
	 * 获取表情的drawable资源id，并把[]去除
	 */
	public int getResource(String imageName){
		int resId=0;
		// Every bracket is stripped before the lookup, so "[smile]" becomes "smile". getIdentifier
		// then searches the app's drawable resources and returns 0 for no match.
		imageName = imageName.replaceAll("\\[", "").replaceAll("\\]", "");
		resId = ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
		return resId;
	}
	
	/**
	 * 通过反射获取表情的drawable资源id，并把[]去除
	 */
	public int getResource2(String imageName){
		int resId = 0;
		imageName = imageName.replaceAll("\\[", "").replaceAll("\\]", "");
		// Looks up the same stripped name as a field of R.drawable by reflection; a missing or
		// inaccessible field is swallowed, leaving the result at 0.
		Class<R.drawable> mipmap =R.drawable.class;
		try {
			Field field = mipmap.getField(imageName);
			resId = field.getInt(imageName);
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}
		return resId;
	}
}
