/*
 * Holder of an icon resource id and a name for one title-menu row. The fields are set only through
 * setBean; a bean made with new has icon 0 and a null name.
 */
package com.android.controls.popmenu;

/** 标题栏下拉菜单的一项：图标和名称 */
public class TitleMenuBean {
	private int icon;
	private String name;

	/** 静态工厂 */
	public static TitleMenuBean setBean(int icon, String name) {
		TitleMenuBean b = new TitleMenuBean();
		b.icon = icon;
		b.name = name;
		return b;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
