/*
 * Arranges a header, the subclass's content view and a footer vertically, with header and footer
 * at zero height until pulled. onInterceptTouchEvent watches a drag and takes over the gesture
 * once it passes the touch slop, provided the content is at the matching edge and the mode allows
 * that end. onTouchEvent then sizes the header or footer from half the drag distance and starts a
 * refresh when the finger is released past refreshHeight. While a refresh runs no touches are
 * taken, and onRefreshComplete must be called to collapse the layout and allow the next pull.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉(或上拉)刷新的容器：内容视图在顶部时向下拉出头部，拉够距离松手即进入刷新并回调
 * OnRefreshListener.onRefresh；在底部时向上拉出尾部同理(Mode 允许时)。刷新完成后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * True for PULL_FROM_START and BOTH; end() is true for PULL_FROM_END and BOTH.
		 */
		boolean start() {
			return this != PULL_FROM_END;
		}

		boolean end() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部/尾部：状态文字和"最后更新"文字 */
	public static class LoadingLayout extends LinearLayout {
		private final TextView label;
		private final TextView subLabel;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			label = new TextView(context);
			label.setTextColor(Color.GRAY);
			subLabel = new TextView(context);
			subLabel.setTextColor(Color.GRAY);
			subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			subLabel.setVisibility(GONE);
			addView(label);
			addView(subLabel);
		}

		void setLabel(CharSequence text) {
			label.setText(text);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			subLabel.setText(text);
			subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		}
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	/**
	 * 60 dp in pixels: the pulled height needed to trigger a refresh, and the height held while it
	 * runs.
	 */
	private final int refreshHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	/** 正在拉动的一端：1 头部，-1 尾部，0 无 */
	private int pulling;
	private boolean refreshing;
	private boolean shownHeader;
	private boolean shownFooter;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		// Called from this constructor before any subclass fields are initialised, so the subclass
		// implementation must not rely on its own fields.
		refreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0, and the content takes all the remaining space with
		// weight 1.
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在最顶端 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在最底端 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Only the header is returned, so labels set through it never reach the footer.
	 */
	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	/** 当前的刷新是下拉(头部)触发的 */
	public boolean isShownHeader() {
		return shownHeader;
	}

	/** 当前的刷新是上拉(尾部)触发的 */
	public boolean isShownFooter() {
		return shownFooter;
	}

	/** 结束刷新，收起头部/尾部 */
	public void onRefreshComplete() {
		refreshing = false;
		shownHeader = false;
		shownFooter = false;
		pulling = 0;
		setHeight(header, 0);
		setHeight(footer, 0);
	}

	private void setHeight(View v, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Only a changed height triggers setLayoutParams, which avoids a relayout on every move
		// event that keeps the same height.
		if (lp.height != h) {
			lp.height = h;
			v.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, all touches go to the content view.
		if (refreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Each new gesture starts with no end chosen.
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A downward drag beyond the slop picks the header and an upward one picks the footer.
			// Once set, pulling stays set for the rest of the gesture, and returning true takes
			// the gesture from the content view.
			if (dy > touchSlop && mode.start() && isReadyForPullStart())
				pulling = 1;
			else if (dy < -touchSlop && mode.end() && isReadyForPullEnd())
				pulling = -1;
			break;
		default:
			break;
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || pulling == 0)
			return super.onTouchEvent(ev);
		LoadingLayout layout = pulling > 0 ? header : footer;
		// The layout grows at half the finger's travel, clamped to 0..2*refreshHeight, and pulling
		// flips the sign for the footer. At density 2, refreshHeight is 120 px, so a 300 px drag
		// gives 150 and shows the release label, while the maximum of 240 is reached at a 480 px
		// drag.
		int h = (int) Math.max(0, Math.min(2 * refreshHeight, pulling * (ev.getY() - downY) / 2));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeight(layout, h);
			layout.setLabel(h >= refreshHeight ? "松开刷新" : (pulling > 0 ? "下拉刷新" : "上拉加载更多"));
			return true;
		case MotionEvent.ACTION_UP:
			// Releasing short of refreshHeight just collapses the layout without calling the
			// listener.
			if (h >= refreshHeight) {
				startRefresh(pulling > 0);
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}

	private void startRefresh(boolean fromHeader) {
		refreshing = true;
		shownHeader = fromHeader;
		// Exactly one of the two flags is set, telling the listener which end triggered the
		// refresh.
		shownFooter = !fromHeader;
		pulling = 0;
		LoadingLayout layout = fromHeader ? header : footer;
		setHeight(layout, refreshHeight);
		layout.setLabel("正在加载…");
		// The listener is called directly from the touch handler; it or later code must call
		// onRefreshComplete.
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
	}
}
