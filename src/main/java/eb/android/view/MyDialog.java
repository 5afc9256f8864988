/*
 * Builds a dialog with a title, a message and one or two buttons, entirely in code, when it is
 * first created. The setters only store fields that onCreate reads, so they must be called before
 * the dialog is first shown; later changes do not reach the views already built. A button whose
 * listener is null simply dismisses the dialog, while a set listener replaces that behaviour and
 * must dismiss the dialog itself.
 */
package eb.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题 + 内容 + 按钮的提示框。类型 SURE_TYPE 显示"否/是"两个按钮，其他类型只显示"是"按钮。
 */
public class MyDialog extends Dialog {
	public static final int SURE_TYPE = 1;

	public interface onNoOnclickListener {
		void onNoClick();
	}

	public interface onYesOnclickListener {
		void onYesClick();
	}

	private int type;
	/**
	 * noText and yesText keep these defaults unless a setter is given a non-null label.
	 */
	private String title, message, noText = "取消", yesText = "确定";
	private onNoOnclickListener noListener;
	private onYesOnclickListener yesListener;

	public MyDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Only SURE_TYPE adds the "no" button; the default 0 and any other value show the "yes" button
	 * alone.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Overloads Dialog.setTitle for String arguments and only stores the text for the title
	 * TextView; onCreate removes the window's own title bar.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNoOnclickListener(String label, onNoOnclickListener l) {
		if (label != null)
			noText = label;
		noListener = l;
	}

	public void setYesOnclickListener(String label, onYesOnclickListener l) {
		if (label != null)
			yesText = label;
		yesListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context c = getContext();
		// 16 dp converted to pixels, e.g. 32 px at density 2; used as the box padding and as the
		// space above and below the message.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, c.getResources().getDisplayMetrics());
		LinearLayout box = new LinearLayout(c);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(c);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		box.addView(tvTitle);
		TextView tvMsg = new TextView(c);
		tvMsg.setText(message);
		tvMsg.setPadding(0, pad, 0, pad);
		box.addView(tvMsg);
		LinearLayout buttons = new LinearLayout(c);
		if (type == SURE_TYPE) {
			Button no = new Button(c);
			no.setText(noText);
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (noListener != null)
						noListener.onNoClick();
					else
						dismiss();
				}
			});
			// Zero width with weight 1 makes the two buttons share the row equally, or lets the
			// "yes" button fill it when it is alone.
			buttons.addView(no, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		Button yes = new Button(c);
		yes.setText(yesText);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yesListener != null)
					yesListener.onYesClick();
				else
					dismiss();
			}
		});
		buttons.addView(yes, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		box.addView(buttons);
		setContentView(box);
	}
}
