/*
 * Binds a list of BeaconPromo items to list rows, one row per item in the order of the list given.
 * getView reuses a row passed back by the list when there is one, taking its child views from the
 * ViewHolder stored as the row's tag, and only inflates and looks up views for a new row. Each
 * call then fills the title, summary, formatted date and caret from the item at that position.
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

import com.tortalin.android.beacon.BeaconPromo;
import com.tortalin.android.util.DateTimeUtil;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class BeaconPromoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BeaconPromo> menuItems;
	int layoutResourceId;
	int position_temp;
	ViewHolder holder = null;
	
	/**
	 * The list is stored by reference, not copied, so later changes to it change what the adapter
	 * reports.
	 */
	public BeaconPromoAdapter(Context context, int layoutResourceId, ArrayList<BeaconPromo> data) {
		super();
		this.context = context;
		this.menuItems = data;
		this.layoutResourceId = layoutResourceId; 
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;

		if (row == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity; any
			// other Context fails here with a ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.beacon_title = (TextView) row.findViewById(R.id.tv_offers_title);
			holder.beacon_date = (TextView) row.findViewById(R.id.tv_offers_date);
			holder.beacon_summary = (TextView) row.findViewById(R.id.tv_offers_summary);
			// Unlimited lines and no ellipsis let the whole description show instead of being cut
			// off.
			holder.beacon_summary.setMaxLines(Integer.MAX_VALUE);
			holder.beacon_summary.setEllipsize(null);
			holder.caret = (ImageView) row.findViewById(R.id.iv_offers_caret);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A null title clears the text, so a recycled row does not keep the text of the item it
		// last showed.
		if (menuItems.get(position).getTitle() != null) {
			holder.beacon_title.setText(menuItems.get(position).getTitle());
		} else {
			holder.beacon_title.setText("");
		}
		
		if (menuItems.get(position).getDescription() != null) {
			holder.beacon_summary.setText(menuItems.get(position).getDescription());
		}
		
		// The item's time value is turned into a string and passed to DateTimeUtil, and the row
		// shows whatever text that call returns.
		String dateTime = DateTimeUtil.unixToAndroidDateTime(String.valueOf((menuItems.get(position)).getUtime()));
		holder.beacon_date.setText(dateTime);

		// With no link (null or empty URL) the caret is set GONE, so it takes no space in the row.
		if ((menuItems.get(position).getWeb_url() == null) || (menuItems.get(position).getWeb_url().equals(""))) {
			holder.caret.setVisibility(View.GONE);
		} else {		
			holder.caret.setVisibility(View.VISIBLE);
		}
		
		return row;
	}
	
	static class ViewHolder {
		TextView beacon_title;
		TextView beacon_date;
		TextView beacon_summary;
		ImageView caret;
	}
}
