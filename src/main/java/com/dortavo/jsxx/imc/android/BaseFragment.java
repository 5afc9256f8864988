package com.dortavo.jsxx.imc.android;

import android.support.v4.app.Fragment;

/**
 * Lazy-loading fragment: a ViewPager's setUserVisibleHint tells it when it is shown. Subclasses
 * decide in onVisible (or onCreateView) when to call lazyLoad.
 */
public abstract class BaseFragment extends Fragment {
	/** Whether the fragment is the page the user sees. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	/** Called when the page becomes visible. */
	protected void onVisible() {
	}

	/** Called when the page is hidden. */
	protected void onInvisible() {
	}

	/** Loads the page's data the first time it is needed. */
	protected abstract void lazyLoad();
}
