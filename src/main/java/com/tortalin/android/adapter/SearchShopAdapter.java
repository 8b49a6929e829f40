/*
 * Binds a list of ShopObj items to rows showing the mall name, a "#"-prefixed unit number, opening
 * hours and a thumbnail loaded from the item's large image URL. The constructor configures the
 * SearchShopImageLoader singleton once, with shops_2x as its default placeholder. getView recycles
 * rows through a ViewHolder kept in the row's tag, and uses that singleton to load images. The
 * context must be an Activity, because getView casts it to inflate rows.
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

import com.tortalin.android.image.SearchShopImageLoader;
import com.tortalin.android.search.ShopObj;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class SearchShopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ShopObj> menuItems;
	ViewHolder holder;
	int layoutResourceId;
	int position_temp;
	private SearchShopImageLoader imageLoader;

	/**
	 * Each new adapter calls init on the shared loader singleton again, with 5 threads, a 50 MB
	 * disc cache and shops_2x shown while loading or for an empty URI.
	 */
	public SearchShopAdapter(Context context, int layoutResourceId, ArrayList<ShopObj> objects) {
		this.context = context;
		this.menuItems = objects;
		this.layoutResourceId = layoutResourceId;


		// This configuration tuning is custom.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.shops_2x)
		.showImageForEmptyUri(R.drawable.shops_2x)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(options)
		.writeDebugLogs() // Remove for release app
		.build();

		imageLoader = SearchShopImageLoader.getInstance_2();
		imageLoader.init(config);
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
		// The id is the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;


		if(row == null)
		{
			// Throws ClassCastException if the context is not an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)row.findViewById(R.id.tv_search_title);
			holder.title2 = (TextView)row.findViewById(R.id.tv_search_title2);
			holder.thumbnail = (ImageView) row.findViewById(R.id.iv_search_thumbnail);

			holder.message = (TextView)row.findViewById(R.id.tv_search_message);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		holder.title.setText(menuItems.get(position).getMall_name());
		holder.title2.setText("#" + menuItems.get(position).getUnit_number());
		// Unlike the mall rows, the message view is kept visible and shows the opening hours.
		holder.message.setText(menuItems.get(position).getOpening_hours());
		// A null or "" URL skips the loader and sets shops_2x directly, so a recycled row does not
		// keep the previous shop's image.
		if(menuItems.get(position).getLarge_image() != null && !menuItems.get(position).getLarge_image().equals("")) {
			SearchShopImageLoader.getInstance_2().displayImage(menuItems.get(position).getLarge_image(), holder.thumbnail);
		} else{
			holder.thumbnail.setImageResource(R.drawable.shops_2x);
		}

		return row;
	}

	/**
	 * Holds the row's child views after the first inflation so later binds skip findViewById.
	 */
	static class ViewHolder
	{
		TextView title;
		TextView title2;
		ImageView thumbnail;
		TextView message;
	}
}
