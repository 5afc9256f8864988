/*
 * Shows a dialog with an optional icon, a title and a list of strings, each row with a checkbox.
 * Checked state lives in a Map keyed by row position. When no map is given, the constructor builds
 * one with every position false. The inner adapter reads this map to set each checkbox and writes
 * to it on every click. The map passed in is stored, not copied, so a caller holding it sees the
 * clicks. init, run from onCreate, wires the close icon to ListenerInterface.doCancel and sizes
 * the window and list container from the screen metrics.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBoxDialog extends Dialog {
	private Context context;
	private List<String> dataList;// 数据集合
	/**
	 * Maps row position to checked flag; positions missing from a supplied map show as unchecked.
	 */
	private Map<Integer, Boolean> mapCheck;
	private String title;
	/**
	 * Drawable resource id; 0 hides the icon view.
	 */
	private int icon;
	private ListenerInterface listenerInterface;

	public CheckBoxDialog(Context context, int icon, String title,
			List<String> dataList, Map<Integer, Boolean> mapCheck) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		// A null list becomes empty, so the size() calls below and in the adapter work on empty
		// input.
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
		this.dataList = dataList;
		if (mapCheck == null) {
			mapCheck = new HashMap<Integer, Boolean>();
			for (int i = 0; i < dataList.size(); i++) {
				mapCheck.put(i, false);
			}
		}
		this.mapCheck = mapCheck;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void setListener(ListenerInterface listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	/**
	 * Needs the fields set by the constructor. listenerInterface must be set before the close icon
	 * is tapped, because the click calls it directly.
	 */
	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.checkbox_dialog, null);
		setContentView(view);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		ImageView ivClose = (ImageView) view.findViewById(R.id.img_close);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		ListView lvConter = (ListView) view.findViewById(R.id.list);
		RelativeLayout confirm = (RelativeLayout) view
				.findViewById(R.id.ll_confirm);

		tvTitle.setText(title);
		if (icon == 0) {
			ivIcon.setVisibility(View.GONE);
		} else {
			ivIcon.setImageResource(icon);
		}
		CheckBoxDialogAdapter adapter = new CheckBoxDialogAdapter(context,
				dataList, mapCheck);
		lvConter.setAdapter(adapter);

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listenerInterface.doCancel();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// The window fills the whole screen in pixels; the visible box is the ll_confirm container
		// sized below.
		lp.width = (int) d.widthPixels;
		lp.height = (int) d.heightPixels;
		dialogWindow.setAttributes(lp);
		// 动态指定列表高度
		FrameLayout.LayoutParams params;
		// With more than six rows the container is capped at 80% of screen width and 70% of screen
		// height, e.g. 864 by 1344 on a 1080 by 1920 screen. With six or fewer it wraps its
		// content.
		if(dataList!=null && dataList.size()>6){
			params = new FrameLayout.LayoutParams(
					(int) (d.widthPixels * 0.8), (int) (d.heightPixels * 0.7));
		}else{
			params = new FrameLayout.LayoutParams(
					(int) (d.widthPixels * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		confirm.setLayoutParams(params);
	}

	class CheckBoxDialogAdapter extends BaseAdapter {
		private Map<Integer, Boolean> mapCheck;
		private LayoutInflater minflater;
		private Context mContext;
		private List<String> dataList;

		public CheckBoxDialogAdapter(Context context, List<String> dataList,
				Map<Integer, Boolean> mapCheck) {
			this.mContext = context;
			this.minflater = LayoutInflater.from(context);
			if (dataList == null) {
				dataList = new ArrayList<String>();
			}
			this.dataList = dataList;
			if (mapCheck == null) {
				mapCheck = new HashMap<Integer, Boolean>();
				for (int i = 0; i < dataList.size(); i++) {
					mapCheck.put(i, false);
				}
			}
			this.mapCheck = mapCheck;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so the holder caches the two child views and every field is
			// rebound below. This includes the click listener, which must capture this call's
			// position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.checkbox_dialog_item,
						null);
				holder.tvConter = (TextView) convertView
						.findViewById(R.id.tv_checkdialog);
				holder.cbSelect = (CheckBox) convertView
						.findViewById(R.id.cb_checkdialog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvConter.setText("" + dataList.get(position));

			if (mapCheck != null && mapCheck.get(position) != null) {
				holder.cbSelect.setChecked(mapCheck.get(position));
			} else {
				holder.cbSelect.setChecked(false);
			}
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map is updated on click rather than through a checked-change listener,
					// so the setChecked calls made during binding never write back to it.
					mapCheck.put(position, ((CheckBox) v).isChecked());
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvConter;
			CheckBox cbSelect;
		}

	}

	/***
	 * 接口回调
	 * 
	 */
	public interface ListenerInterface {
		public void doConfirm(Map<Integer, Boolean> checkMap);// 确定

		public void doCancel();// 取消
	}
}
