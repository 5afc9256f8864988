/*
 * Shows a dialog with an optional icon, a title and a plain text list. Tapping a row passes that
 * row's string to ListenerInterface.doListSelect, and tapping the close icon calls doClose. init,
 * run from onCreate, builds the views from the fields the constructor stored and sizes the window
 * and list container from the screen metrics. The dialog does not dismiss itself; closing is left
 * to the listener.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.List;

public class ListSelectDialog extends Dialog {
	private Context context;
	private List<String> dataList;// 数据集合
	private String title;
	private int icon;
	private ListenerInterface listenerInterface;

	public ListSelectDialog(Context context, int icon, String title,
			List<String> dataList) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		// Stored as given, with no null check or copy; the ArrayAdapter in init reads this list.
		this.dataList = dataList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void setListener(ListenerInterface listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.listselect_dialog, null);
		setContentView(view);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		ImageView ivClose = (ImageView) view.findViewById(R.id.img_close);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		ListView lvConter = (ListView) view.findViewById(R.id.list);
		LinearLayout confirm = (LinearLayout) view
				.findViewById(R.id.ll_confirm);

		tvTitle.setText(title);
		if (icon == 0) {
			ivIcon.setVisibility(View.GONE);
		} else {
			ivIcon.setImageResource(icon);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.arrayadapter_textview_item, dataList);
		lvConter.setAdapter(adapter);

		lvConter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's item, which is the string at that row of
				// dataList.
				String string = (String) parent.getItemAtPosition(position);
				// listenerInterface must be set through setListener before a row or the close icon
				// is tapped, because both clicks call it directly.
				listenerInterface.doListSelect(string);
				
			}
		});
		
		
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listenerInterface.doClose();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) d.widthPixels;
		lp.height = (int) d.heightPixels;
		dialogWindow.setAttributes(lp);
		// 动态指定列表高度
		FrameLayout.LayoutParams params;
		// With more than six rows, e.g. 7, the container gets 80% of the screen width and 70% of
		// its height. With six or fewer it keeps a wrap-content height.
		if(dataList!=null && dataList.size()>6){
			params = new FrameLayout.LayoutParams(
					(int) (d.widthPixels * 0.8), (int) (d.heightPixels * 0.7));
		}else{
			params = new FrameLayout.LayoutParams(
					(int) (d.widthPixels * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		confirm.setLayoutParams(params);
	}

	/***
	 * 接口回调
	 * 
	 */
	public interface ListenerInterface {
		public void doClose();// 取消
		
		public void doListSelect(String v);//列表选择
	}
}
