/*
 * Binds a list of MallSubInterface items to rows showing a name, a "#"-prefixed unit, a hidden
 * message and a thumbnail. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, then chooses the image path from the item's type. For type 0 it uses the kiosk loader and
 * for type 1 the carpark loader; any other type gets the malls_2x drawable. Before each type 0 or
 * 1 row is bound, the matching loader singleton is initialised again with a configuration whose
 * placeholder fits that type. The context must be an Activity, because getView casts it to get a
 * LayoutInflater.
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

import com.tortalin.android.image.SearchDetailsMallCarparkImageLoader;
import com.tortalin.android.image.SearchDetailsMallKioskImageLoader;
import com.tortalin.android.search.MallSubInterface;
import com.tortalin.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import java.util.List;

public class SearchMallAdapter extends BaseAdapter {

	private Context context;
	private List<MallSubInterface> menuItems;
	/**
	 * Shared by every getView call and reset at the start of each one, so it only holds the holder
	 * of the row being bound.
	 */
	ViewHolder holder;
	int layoutResourceId;
	int position_temp;
	private DisplayImageOptions options ;
	private SearchDetailsMallCarparkImageLoader carparkImageLoader;
	private SearchDetailsMallKioskImageLoader kioskImageLoader;

	/**
	 * The list is kept as passed in and must not be null, because getCount calls size on it.
	 */
	public SearchMallAdapter(Context context, int layoutResourceId, List<MallSubInterface> objects) {
		this.context = context;
		this.menuItems = objects;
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
		// The id is the position itself, so ids shift whenever the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;


		// Only a fresh inflation runs the findViewById lookups; recycled rows get their views back
		// from the tag.
		if(row == null)
		{
			// Throws ClassCastException if the adapter was built with a non-Activity context.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)row.findViewById(R.id.tv_search_title);
			holder.title2 = (TextView)row.findViewById(R.id.tv_search_title2);
			holder.message = (TextView)row.findViewById(R.id.tv_search_message);
			holder.thumbnail = (ImageView) row.findViewById(R.id.iv_search_thumbnail);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		// Hidden on every bind, so a recycled row never shows a message.
		holder.message.setVisibility(View.GONE);
		holder.title.setText(menuItems.get(position).getName());
		// A unit of "12-03" is shown as "#12-03".
		holder.title2.setText("#" + menuItems.get(position).getUnit());

		// The loader is initialised on every bind of a type 0 or 1 row, so it is set up before
		// displayImage runs below; other types skip this step.
		if(menuItems.get(position).getType() == 0){
			initKioskImageLoader();
		}
		else if(menuItems.get(position).getType() == 1){
			initCarparkImageLoader();
		}

		// An image is requested only when checkStringForNullEmpty accepts the icon. Otherwise the
		// thumbnail is set to the placeholder for the row's type.
		if(StringUtil.checkStringForNullEmpty(menuItems.get(position).getIcon())){
			if(menuItems.get(position).getType() == 0){
				SearchDetailsMallKioskImageLoader.getInstance_2().displayImage(menuItems.get(position).getIcon(), holder.thumbnail);
			}
			else if(menuItems.get(position).getType() == 1){
				SearchDetailsMallCarparkImageLoader.getInstance_2().displayImage(menuItems.get(position).getIcon(), holder.thumbnail);
			}
			else{
				// An item of another type with an icon still loads no image and gets the generic
				// mall drawable.
				holder.thumbnail.setImageResource(R.drawable.malls_2x);
			}
		}
		else{
				//get default png instead of loading image into it
				{
					if(menuItems.get(position).getType() == 0){
						holder.thumbnail.setImageResource(R.drawable.search_placeholder_kiosk);
					}
					else if(menuItems.get(position).getType() == 1){
						holder.thumbnail.setImageResource(R.drawable.search_placeholder_carpark);
					}
					else{
						holder.thumbnail.setImageResource(R.drawable.malls_2x);
					}
				}
		}

		return row;
	}

	/**
	 * The options become the loader's defaults, so the plain displayImage calls in getView use the
	 * kiosk placeholder while loading and for an empty URI. The disc cache size is 50 * 1024 *
	 * 1024 = 52,428,800 bytes.
	 */
	private void initKioskImageLoader(){
		// This configuration tuning is custom.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.search_placeholder_kiosk)
		.showImageForEmptyUri(R.drawable.search_placeholder_kiosk)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(options)
		.writeDebugLogs() // Remove for release app
		.build();

		kioskImageLoader = SearchDetailsMallKioskImageLoader.getInstance_2();
		kioskImageLoader.init(config);
	}

	/**
	 * Same configuration as initKioskImageLoader except that the carpark placeholder is used for
	 * loading and empty URIs.
	 */
	private void initCarparkImageLoader(){
		// This configuration tuning is custom.

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.search_placeholder_carpark)
		.showImageForEmptyUri(R.drawable.search_placeholder_carpark)
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(options)
		.writeDebugLogs() // Remove for release app
		.build();



		carparkImageLoader = SearchDetailsMallCarparkImageLoader.getInstance_2();
		carparkImageLoader.init(config);
	}

	/**
	 * Caches the four child views of an inflated row so rebinding needs no view lookups.
	 */
	static class ViewHolder
	{
		TextView title;
		TextView title2;
		ImageView thumbnail;
		TextView message;
	}
}
