/*
 * Supplies a ListView as the pullable content and defines its top and bottom edges for
 * PullToRefreshBase. An empty header view is added as row 0, so list positions are adapter
 * positions plus one, and getCount removes the header again. Every ACTION_DOWN first notifies the
 * hide listener before the pull handling sees it.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** 可下拉刷新的 ListView；触摸列表时通知 hideKeyBorderListener(例如收起软键盘)。 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public interface hideKeyBorderListener {
		void hide();
	}

	private hideKeyBorderListener hideBorderListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// Gives the list the standard Android list id.
		lv.setId(android.R.id.list);
		// as in the library the app was written for, the pull header is the list's row 0
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty list, or one not yet laid out, counts as being at the edge, so a pull is always
		// possible there.
		if (lv.getCount() == 0 || lv.getChildCount() == 0)
			return true;
		// The list is at the top only when row 0, the header view, is visible and its top is not
		// above the top padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0)
			return true;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The list is at the bottom only when the last row is visible and its bottom lies within
		// the bottom padding.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setHideBorderListener(hideKeyBorderListener l) {
		hideBorderListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hideBorderListener != null)
			hideBorderListener.hide();
		return super.dispatchTouchEvent(ev);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		getRefreshableView().setOnItemClickListener(l);
	}

	/** 设置列表项长按监听 */
	public void OnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		getRefreshableView().setOnItemLongClickListener(l);
	}

	/** 同时设置列表本身是否响应长按 */
	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		// getRefreshableView is null until the base constructor has created the list, so calls
		// made before that only reach this container.
		if (getRefreshableView() != null)
			getRefreshableView().setLongClickable(longClickable);
	}

	/** The rows of the adapter (the pull header, list row 0, not counted). */
	public int getCount() {
		// E.g. an adapter with 10 rows gives a ListView count of 11 with the one header, so 10 is
		// returned.
		return getRefreshableView().getCount() - getRefreshableView().getHeaderViewsCount();
	}

	public void setSelection(int position) {
		// The position is passed on unchanged, so adapter row n is list position n + 1.
		getRefreshableView().setSelection(position);
	}
}
