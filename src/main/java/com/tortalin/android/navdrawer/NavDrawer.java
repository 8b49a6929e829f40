package com.tortalin.android.navdrawer;

/**
 * Drawer row contract. getId is the menu id Capitastar.onNavItemSelected switches on, getType the
 * row kind (see NavMenuItem), and updateActionBarTitle whether choosing the row retitles the
 * action bar.
 */
public interface NavDrawer {
	int		getId();

	String	getLabel();

	int		getType();

	boolean isEnabled();

	boolean updateActionBarTitle();
}
