/*
 * Backs a list as a reel that scrolls almost without end. getCount reports Integer.MAX_VALUE and
 * getItem wraps each position with modulo. Rows are plain ImageViews that are reused through
 * convertView, and only their image changes.
 */
package com.tortalin.capitastar.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * An endless slot machine reel: position p shows items[p % items.length], one image row of
 * ITEM_HEIGHT_DP each.
 */
public class SlotItemAdapter extends ArrayAdapter<SlotItem> {

	private static final int ITEM_HEIGHT_DP = 60;

	private SlotItem[] items;

	public SlotItemAdapter(Context context, int resource, SlotItem[] items) {
		super(context, resource, items);
		this.items = items;
	}

	@Override
	public int getCount() {
		// An empty array reports 0 rows, so getItem's modulo by zero is never reached.
		return items.length == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public SlotItem getItem(int position) {
		// Example: with 5 items, position 12 shows items[2].
		return items[position % items.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView row = (ImageView) convertView;
		if (row == null) {
			row = new ImageView(getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (ITEM_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density)));
			row.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		row.setImageResource(getItem(position).image);
		return row;
	}
}
