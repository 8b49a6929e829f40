/*
 * Once create has built a row, it does not change: the constructor is private and there are no
 * setters. Its type picks the layout and view type in NavDrawerAdapter, and its id is what menu
 * selection switches on.
 */
package com.tortalin.android.navdrawer;

/**
 * One drawer row: the profile header, a section title or a menu item. Only section titles are
 * disabled.
 */
public class NavMenuItem implements NavDrawer {
	/**
	 * These double as ListView view types, so they must stay numbered 0 to 2, matching the
	 * adapter's view type count.
	 */
	public static final int	SECTION_TYPE = 0;
	public static final int	ITEM_TYPE = 1;
	public static final int	HEADER_TYPE = 2;

	private int id;
	private String label;
	private int type;
	private boolean updateActionBarTitle;

	private NavMenuItem() {
	}

	public static NavMenuItem create(int id, String label, int type, boolean updateActionBarTitle) {
		NavMenuItem item = new NavMenuItem();
		item.id = id;
		item.label = label;
		item.type = type;
		item.updateActionBarTitle = updateActionBarTitle;
		return item;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean isEnabled() {
		// Enablement follows from the type alone, so the header and every item row can be
		// selected.
		return type != SECTION_TYPE;
	}

	@Override
	public boolean updateActionBarTitle() {
		return updateActionBarTitle;
	}
}
