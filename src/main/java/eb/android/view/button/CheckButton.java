/*
 * An image view that flips a checked flag on each click and shows one of two drawables for the
 * current state.
 */
package eb.android.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 勾选按钮：点击在"选中/未选中"两张图之间切换 */
public class CheckButton extends ImageView {
	private int onRes, offRes;
	private boolean checked;

	public CheckButton(Context context) {
		this(context, null);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** 选中和未选中时显示的图片 */
	public void setResource(int onRes, int offRes) {
		this.onRes = onRes;
		this.offRes = offRes;
		refresh();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		// Toggled before super.performClick so that click listeners already see the new state
		// through isChecked.
		checked = !checked;
		refresh();
		return super.performClick();
	}

	private void refresh() {
		int res = checked ? onRes : offRes;
		// A zero id means setResource has not supplied an image, so the current image is kept.
		if (res != 0)
			setImageResource(res);
	}
}
