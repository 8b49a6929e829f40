/*
 * Fills a list of offer menu rows, each backed by a map with a "list_title" and a "hide_status"
 * entry. A row's icon is chosen by comparing its title with the first five entries of
 * offerStringArray. A "hide_status" of "0" gives the enabled icon; any other value gives the
 * disabled one. setOfferStringArray must be called before rows are drawn. isEnabled uses the same
 * "0" check, so hidden rows cannot be clicked.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.capitastar.china.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OffersAdapter extends BaseAdapter {

	private Context context;
	int layoutResourceId;
	private ArrayList<HashMap<String, String>> menuItems;
	/**
	 * Titles that identify each row kind by index: 0 offers, 1 beacon, 2 ebid, 3 mwallet, 4 ecat.
	 * It needs at least five entries for the comparisons in getView.
	 */
	private String[] offerStringArray;
	int position_temp;

	public OffersAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.menuItems = data;
		this.layoutResourceId = layoutResourceId;
	}

	public void setOfferStringArray(String[] offerStringArray) {
		this.offerStringArray = offerStringArray;
	}

	@Override
	public int getCount() {

		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {

		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Shared field that is reset and reassigned on every getView call. It holds only the holder of
	 * the row most recently bound.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;

		// A recycled row already has its ViewHolder as its tag, so the view lookups run only when
		// a row is first inflated.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.offer_title = (TextView) row.findViewById(R.id.tv_offers_list_title);
			holder.offer_icon = (ImageView) row.findViewById(R.id.iv_offers_list);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// This title is the default; the ebid branch below may overwrite it.
		holder.offer_title.setText(menuItems.get(position).get("list_title"));

		if (menuItems.get(position).get("list_title").equals(offerStringArray[0])) {
			if (menuItems.get(position).get("hide_status").equals("0")) {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_offers2x);
			} else {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_offers_disabled2x);
			}
		} else if (menuItems.get(position).get("list_title").equals(offerStringArray[1])) {
			if (menuItems.get(position).get("hide_status").equals("0")) {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_beacon2x);
			} else {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_beacon_disabled2x);
			}
		} else if (menuItems.get(position).get("list_title").equals(offerStringArray[2])) {
			// For the ebid row the displayed title comes from the menu_ebid resource rather than
			// from the map. A disabled row appends a space and "ebid_text" when that key exists,
			// giving "<menu_ebid> <ebid_text>".
			if (menuItems.get(position).get("hide_status").equals("0")) {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_ebid2x);
				holder.offer_title.setText(context.getString(R.string.menu_ebid));
			} else {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_ebid_disabled2x);
				if (menuItems.get(position).containsKey("ebid_text")) {
					holder.offer_title.setText(context.getString(R.string.menu_ebid) + " " + menuItems.get(position).get("ebid_text"));
				} else {
					holder.offer_title.setText(context.getString(R.string.menu_ebid));
				}
			}
		} else if (menuItems.get(position).get("list_title").equals(offerStringArray[3])) {
			if (menuItems.get(position).get("hide_status").equals("0")) {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_mwallet2x);
			} else {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_mwallet_disabled2x);
			}
		} else if (menuItems.get(position).get("list_title").equals(offerStringArray[4])) {
			if (menuItems.get(position).get("hide_status").equals("0")) {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_ecat2x);
			} else {
				holder.offer_icon.setImageResource(R.drawable.memberoffers_icon_ecat_disabled2x);
			}
		}

		// Text color uses a "1" check, while the icon uses a "0" check. A value such as "2"
		// therefore gets the disabled icon but the normal title color.
		if (menuItems.get(position).get("hide_status").equals("1")) {
			holder.offer_title.setTextColor(context.getResources().getColor(R.color.offers_disabled_text));
		} else {
			holder.offer_title.setTextColor(context.getResources().getColor(R.color.actionbar_title));
		}
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		return (menuItems.get(position).get("hide_status").equals("0"));
	}

	/**
	 * Caches the two child views of a row so that recycling skips findViewById.
	 */
	static class ViewHolder {
		TextView offer_title;
		ImageView offer_icon;
	}
}
