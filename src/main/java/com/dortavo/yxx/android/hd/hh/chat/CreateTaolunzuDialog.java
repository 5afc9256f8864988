/*
 * Shows a full-screen dialog for creating a group: a title, a name field, three radio options, and
 * create and cancel buttons. It works directly on the CreateTaolunzu activity that opened it.
 * Picking an option writes 0, 1 or 2 into that activity's qunJrfs. Create copies a non-empty name
 * onto the activity and calls its createQz before closing. Any press in the dialog first passes
 * the focused view to Utils.hideKeyboard.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.im.android.R;

import eb.pub.Utils;

public class CreateTaolunzuDialog extends Dialog {
	/**
	 * Typed as CreateTaolunzu rather than a plain context, because the dialog writes that
	 * activity's fields and calls createQz on it.
	 */
	private CreateTaolunzu context;
	private String title;
	private ListenerInterface listenerInterface;

	public CreateTaolunzuDialog(CreateTaolunzu context,
			String title, ListenerInterface listenerInterface) {
		super(context, R.style.MyDialog);
		this.context=context;
		this.title=title;
		this.listenerInterface=listenerInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}



	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				View view = getCurrentFocus();
				// Runs only on ACTION_DOWN; every event still goes on to super, so buttons and
				// fields receive it.
				Utils.hideKeyboard(ev, view, context);// 调用方法判断是否需要隐藏键盘
				break;

			default:
				break;
		}
			return super.dispatchTouchEvent(ev);
	}

	public void setListener(ListenerInterface listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.create_qun_wh, null);
		this.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);
		Button btnCreate = (Button) view.findViewById(R.id.btn_dialog_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);

		final RadioGroup rgJrfs = (RadioGroup) view.findViewById(R.id.rg_qun_jrfs);
		final RadioButton rbBxyyz = (RadioButton) view.findViewById(R.id.rb_qun_jrfs_bxyyz);
		// This option is checked before the listener is attached, so no change event fires for it.
		// qunJrfs keeps the activity's existing value until the user picks another option.
		rbBxyyz.setChecked(true);
		final RadioButton rbXysh = (RadioButton) view.findViewById(R.id.rb_qun_jrfs_xysh);
		final RadioButton rbQzjr = (RadioButton) view.findViewById(R.id.rb_qun_jrfs_qzjr);
		rgJrfs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids are compared in order; an id matching none leaves qunJrfs unchanged.
				if(checkedId == rbBxyyz.getId()){
					context.qunJrfs=0;
				}else if(checkedId == rbXysh.getId()){
					context.qunJrfs=1;
				}else if(checkedId == rbQzjr.getId()){
					context.qunJrfs=2;
				}
			}
		});

		final EditText etMc = (EditText) view.findViewById(R.id.et_create_qun_mc);
		etMc.setHint("请输入名称");

		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On empty text the dialog stays open and only a toast is shown.
				if (!Utils.isEmpty(etMc.getText().toString())) {
					context.mc = etMc.getText().toString();
					// The name is assigned before createQz, so the call sees it; dismiss follows.
					context.createQz();
					dismiss();
				} else {
					Toast.makeText(context, "群组名字不能为空~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 使dialog充满全屏
		Window dialogWindow = this.getWindow();
		// Sizes the window to the display's full pixel width and height and backs it with the
		// transparent_black_60 colour resource; this runs after setContentView in init.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = d.widthPixels;
		lp.height = d.heightPixels;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(R.color.transparent_black_60);
	}

	public interface ListenerInterface {
		public void doOk();

		public void doCancle();
	}
}
