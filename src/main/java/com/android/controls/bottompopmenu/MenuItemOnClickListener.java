/*
 * Base click listener for a bottom menu row that keeps the fragment and item it was built for and
 * passes the item on to subclasses.
 */
package com.android.controls.bottompopmenu;

import android.view.View;

/** 菜单项点击：先关闭菜单，再回调 onClickMenuItem(v, menuItem)。 */
public abstract class MenuItemOnClickListener implements View.OnClickListener {
	private final BottomMenuFragment fragment;
	private final MenuItem menuItem;

	public MenuItemOnClickListener(BottomMenuFragment fragment, MenuItem menuItem) {
		this.fragment = fragment;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View v) {
		// Dismisses only when a dialog exists and is showing. The callback still runs with a null
		// fragment or a menu that is already closed.
		if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing())
			fragment.dismiss();
		onClickMenuItem(v, menuItem);
	}

	public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
