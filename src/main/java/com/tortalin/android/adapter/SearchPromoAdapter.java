package com.tortalin.android.adapter;

import android.content.Context;

import com.tortalin.android.search.ShopObj;

import java.util.ArrayList;

/**
 * Lists the shops taking part in a promotion. The rows are SearchShopAdapter's, inflated from the
 * promotion's own row layout.
 */
public class SearchPromoAdapter extends SearchShopAdapter {

	public SearchPromoAdapter(Context context, int layoutResourceId, ArrayList<ShopObj> objects) {
		super(context, layoutResourceId, objects);
	}
}
