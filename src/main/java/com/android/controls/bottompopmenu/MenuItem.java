/*
 * Mutable holder for one bottom menu row: its text, a style that defaults to COMMON, and an
 * optional click listener. BottomMenuFragment reads all three when it builds the rows.
 */
package com.android.controls.bottompopmenu;

/** 底部弹出菜单的一项 */
public class MenuItem {
	/** COMMON 普通项，STRESS 醒目(红字)项 */
	public enum MenuItemStyle {
		COMMON, STRESS
	}

	private String text;
	/**
	 * Any style other than STRESS, including null, is drawn in black.
	 */
	private MenuItemStyle style = MenuItemStyle.COMMON;
	private MenuItemOnClickListener menuItemOnClickListener;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public MenuItemStyle getStyle() {
		return style;
	}

	public void setStyle(MenuItemStyle style) {
		this.style = style;
	}

	public MenuItemOnClickListener getMenuItemOnClickListener() {
		return menuItemOnClickListener;
	}

	public void setMenuItemOnClickListener(MenuItemOnClickListener l) {
		this.menuItemOnClickListener = l;
	}
}
