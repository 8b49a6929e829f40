/*
 * Fills a grid of cells, each an image over a mall name, from a list of string maps keyed by
 * "image_url" and "mall_name". getView reuses cells through a ViewHolder tag. It hands image URLs
 * to the shared HighlightsImageLoader instance. When a value is missing, it falls back to a
 * placeholder drawable and to a default mall label.
 */
package com.tortalin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.image.HighlightsImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is one cell; getView reads only its "image_url" and "mall_name" entries.
	 */
	private ArrayList<HashMap<String, String>> menuItems;
	int layoutResourceId;
	ViewHolder holder = null;
	private HighlightsImageLoader imageLoader;
	
	public GridAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
		super();
		this.context = context;
		this.menuItems = data;
		this.layoutResourceId = layoutResourceId; 
	}

	private void imageInit() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.promo_placeholder)
		.showImageForEmptyUri(R.drawable.promo_placeholder)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(options)
		.writeDebugLogs()
		.build();

		imageLoader = HighlightsImageLoader.getInstance_2();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			        Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.android_grid_item, null);

			holder = new ViewHolder();
			holder.gridText = (TextView) row.findViewById(R.id.tv_grid_home);
			holder.gridImage = (ImageView) row.findViewById(R.id.iv_grid_home);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if(!menuItems.isEmpty())
		{
			// An image is requested only for a non-null, non-empty URL. Otherwise the placeholder
			// is set directly, which also replaces any image left on a reused cell.
			if (!(menuItems.get(position).get("image_url") == null) && !(menuItems.get(position).get("image_url").equals(""))) 
			{
				// The URL and target ImageView go to the loader from getInstance_2, which sets the
				// image on that view.
				HighlightsImageLoader.getInstance_2().displayImage(menuItems.get(position).get("image_url"), holder.gridImage);
			}
			else
			{
				holder.gridImage.setImageResource(R.drawable.promo_placeholder);
			}
			
			String tempMall = menuItems.get(position).get("mall_name");
			// Only null falls back to the home_mall string resource; an empty name is shown as it
			// is, so the cell shows blank text.
			if (!(tempMall == null))
			{
				holder.gridText.setText(tempMall);
			}
			else 
			{
				holder.gridText.setText(context.getString(R.string.home_mall));
			}	
			
		}

		return row;
	}

	public class ViewHolder {
		TextView gridText;
		ImageView gridImage;
	}

}
