/*
 * Lists member offers from string maps, one row per map. Each row shows the mall, date, title and
 * a two-line description, plus a caret when the offer has a web link. The constructor swaps a null
 * list for an empty one. getView reuses rows through a ViewHolder stored in the row tag, then
 * fills every field from the map at that position.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.api.json.JsonConst;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberOffersAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> menuItems;
	int layoutResourceId;
	ViewHolder holder = null;
	
	public MemberOffersAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
		super();
		this.context = context ;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if(data == null){
			menuItems = new ArrayList<HashMap<String, String>>();
		}
		else{
			this.menuItems = data;
		}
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
			// The context is cast to Activity, so the adapter must be built with an Activity
			// context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.mall = (TextView) row.findViewById(R.id.tv_offers_mall);
			holder.date = (TextView) row.findViewById(R.id.tv_offers_date);
			holder.title = (TextView) row.findViewById(R.id.tv_offers_title);
			holder.description = (TextView) row.findViewById(R.id.tv_offers_summary);
			// The description is capped at two lines and cut with a trailing ellipsis.
			holder.description.setMaxLines(2);
			holder.description.setEllipsize(TextUtils.TruncateAt.END);
			holder.caret = (ImageView) row.findViewById(R.id.iv_offers_caret);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// A missing key gives null, which TextView shows as empty text. Every field is therefore
		// set again on a reused row.
		holder.mall.setText(menuItems.get(position).get("mall_name"));
		holder.date.setText(menuItems.get(position).get(JsonConst.date));
		holder.title.setText(menuItems.get(position).get("title"));
		holder.description.setText(menuItems.get(position).get("description"));
		
		// With no link (null or empty URL), the caret is made INVISIBLE, which keeps its space in
		// the row.
		if( (menuItems.get(position).get("web_url") == null) || (menuItems.get(position).get("web_url").equals("")) ) {
			holder.caret.setVisibility(View.INVISIBLE);
		} else {		
			holder.caret.setVisibility(View.VISIBLE);}

		return row;
	}

	static class ViewHolder {
		TextView mall;
		TextView date;
		TextView title;
		TextView description;
		ImageView caret;
	}

}
