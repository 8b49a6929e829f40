package com.tortalin.android.navdrawer;

import android.content.Context;

import com.tortalin.android.util.StringUtil;
import com.pritarel.capitastar.china.R;

public class MenuList {
	private Context context;

	public MenuList(Context context) {
		this.context = context;
	}

	/**
	 * The drawer rows. Capitastar reads the action bar title at the same position in
	 * R.array.menu_array and opens position 2 (home) at start, so the order is fixed:
	 * 0 profile/login, 1 section, 2 home, 3 search, 4 section, 5 benefits, 6 games, 7 scan QR,
	 * 8 section, 9 scan receipt, 10 My STAR$, 11 section, 12 information.
	 */
	public NavDrawer[] buildMenu(boolean login, String username) {
		String profile;
		if (!login) {
			profile = context.getString(R.string.login);
		} else if (StringUtil.checkStringForNullEmpty(username)) {
			profile = username;
		} else {
			profile = context.getString(R.string.menu_profile);
		}

		return new NavDrawer[] {
				NavMenuItem.create(101, profile, NavMenuItem.HEADER_TYPE, true),
				NavMenuItem.create(200, context.getString(R.string.navdrawer_section_malls), NavMenuItem.SECTION_TYPE, false),
				NavMenuItem.create(201, context.getString(R.string.menu_highlights), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(202, context.getString(R.string.menu_search), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(300, context.getString(R.string.navdrawer_section_rewards), NavMenuItem.SECTION_TYPE, false),
				NavMenuItem.create(301, context.getString(R.string.menu_benefit), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(302, context.getString(R.string.menu_game), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(303, context.getString(R.string.menu_scan_qr), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(400, context.getString(R.string.navdrawer_section_stars), NavMenuItem.SECTION_TYPE, false),
				NavMenuItem.create(401, context.getString(R.string.menu_scan_receipt), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(402, context.getString(R.string.menu_stars), NavMenuItem.ITEM_TYPE, true),
				NavMenuItem.create(500, context.getString(R.string.navdrawer_section_more), NavMenuItem.SECTION_TYPE, false),
				NavMenuItem.create(501, context.getString(R.string.navdrawer_information), NavMenuItem.ITEM_TYPE, false)
		};
	}
}
