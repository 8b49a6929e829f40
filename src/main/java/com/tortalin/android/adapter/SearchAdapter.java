/*
 * Shows mixed search results from a list of SearchObj. Entries of type 0 are section headers and
 * entries of type 1 are result rows. Each result row is a mall, promotion or shop, depending on
 * its section type. Each kind has its own ImageLoader singleton, configured with its own
 * placeholder drawable. The constructor configures all three loaders, and setTitleImage calls the
 * matching init again before each display. clear empties the list in place and notifies the view.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.image.SearchMallImageLoader;
import com.tortalin.android.image.SearchPromoImageLoader;
import com.tortalin.android.image.SearchShopImageLoader;
import com.tortalin.android.search.MallObj;
import com.tortalin.android.search.PromoObj;
import com.tortalin.android.search.SearchListItem;
import com.tortalin.android.search.SearchObj;
import com.tortalin.android.search.SearchSectionItem;
import com.tortalin.android.search.TenantObj;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<SearchObj> {

	private Context context;
	int layoutResourceId;
	/**
	 * Same list object given to the superclass, so clearing it here also empties what ArrayAdapter
	 * sees.
	 */
	private ArrayList<SearchObj> menuItems;
	int position_temp;

	private SearchMallImageLoader mallImageLoader;
	private SearchPromoImageLoader promoImageLoader;
	private SearchShopImageLoader shopImageLoader;

	public SearchAdapter(Context context, int textViewResourceId,
			ArrayList<SearchObj> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.menuItems = objects;
		this.layoutResourceId = textViewResourceId;

		initMallImageLoader();
		initPromoImageLoader();
		initShopImageLoader();
	}

	private void initMallImageLoader() {
		// init ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.malls_2x)
				.showImageForEmptyUri(R.drawable.malls_2x)
				.cacheInMemory(true)
				.resetViewBeforeLoading(true).build();
		// Each of the three loaders gets five threads, the same disc cache size and debug logging.
		// Only the placeholder drawable differs between them.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).discCacheSize(52428800)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();

		// getInstance_2 returns a shared instance, so every SearchAdapter configures the same
		// three loaders.
		mallImageLoader = SearchMallImageLoader.getInstance_2();
		mallImageLoader.init(config);
	}

	private void initPromoImageLoader() {
		// init ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.promotion_2x)
				.showImageForEmptyUri(R.drawable.promotion_2x)
				.cacheInMemory(true)
				.resetViewBeforeLoading(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).discCacheSize(52428800)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();

		promoImageLoader = SearchPromoImageLoader.getInstance_2();
		promoImageLoader.init(config);
	}

	private void initShopImageLoader() {
		// init ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shops_2x)
				.showImageForEmptyUri(R.drawable.shops_2x)
				.cacheInMemory(true)
				.resetViewBeforeLoading(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).discCacheSize(52428800)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();

		shopImageLoader = SearchShopImageLoader.getInstance_2();
		shopImageLoader.init(config);
	}

	/**
	 * Must cover every value getItemViewType can return. Types 0 and 1 fit, and ListView only
	 * recycles views between positions of the same type.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	static class SearchSectionItemHolder {
		TextView sectionTitle;
	}

	static class SearchListItemHolder {
		TextView title;
		ImageView thumbnail;
	}

	@Override
	public SearchObj getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		SearchObj object = getItem(position);

		// type 1 is a list item, type 0 is a section header
		if (object.getType() == 1) {
			view = getItemView(position, convertView, parent, object);
		} else if (object.getType() == 0) {
			view = getSectionView(position, convertView, parent, object);
		}

		return view;
	}

	public View getItemView(int position, View convertView, ViewGroup parent, SearchObj searchObj) {
		SearchListItem menuItems = (SearchListItem) searchObj;
		SearchListItemHolder holder;
		View row = convertView;

		// Because recycling is per view type, a convertView passed here came from an item row, so
		// its tag is a SearchListItemHolder.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new SearchListItemHolder();

			holder.title = (TextView) row.findViewById(R.id.tv_search_title);
			holder.thumbnail = (ImageView) row
					.findViewById(R.id.iv_search_thumbnail);

			row.setTag(holder);
		} else {
			holder = (SearchListItemHolder) row.getTag();
		}
		// The section type decides both the cast of getTypeObj() and which fields supply the title
		// and URL. Mall rows use the mall name and thumbnail, promotion rows use the display name
		// and mobile image, and shop rows use the business name and logo.
		if (menuItems.getSectionType() == 0) { // mall
			setTitleImage(holder, ((MallObj) menuItems.getTypeObj()).getMall_name(),
							((MallObj) menuItems.getTypeObj()).getThumbnail(), menuItems.getSectionType());
		} else if (menuItems.getSectionType() == 1) { // promotion
			setTitleImage(holder, ((PromoObj) menuItems.getTypeObj()).getDisplay_name(), 
							((PromoObj) menuItems.getTypeObj()).getMobile_image(), menuItems.getSectionType());
		} else if (menuItems.getSectionType() == 2) { // shop
			setTitleImage(holder, ((TenantObj) menuItems.getTypeObj()).getBusiness_name(),
							((TenantObj) menuItems.getTypeObj()).getLogo(), menuItems.getSectionType());
		}

		return row;
	}
	
	/**
	 * Null or empty URLs skip the loader and show the kind's placeholder directly. Any other URL
	 * goes to that kind's loader, which shows the same placeholder while loading.
	 */
	private void setTitleImage(SearchListItemHolder holder, String title, String url, int type){
		holder.title.setText(title);
		if (type == 0) {
			initMallImageLoader();
			if(url != null && !url.equals("")){
				SearchMallImageLoader.getInstance_2().displayImage(url, holder.thumbnail);
			}else{
				holder.thumbnail.setImageResource(R.drawable.malls_2x);
			}
		} else if (type == 1) {
			initPromoImageLoader();
			if(url != null && !url.equals("")){
				SearchPromoImageLoader.getInstance_2().displayImage(url, holder.thumbnail);
			}else{
				holder.thumbnail.setImageResource(R.drawable.promotion_2x);
			}
		} else if (type == 2) {
			initShopImageLoader();
			if(url != null && !url.equals("")){
				SearchShopImageLoader.getInstance_2().displayImage(url, holder.thumbnail);
			}else{
				holder.thumbnail.setImageResource(R.drawable.shops_2x);
			}
		}
	}

	/**
	 * Inflates a new header on every call and ignores convertView. It reads its text from the
	 * standard android.R.id.text1 view in the section layout.
	 */
	public View getSectionView(int position, View convertView,
			ViewGroup parentView, SearchObj searchObj) {
		SearchSectionItem menuSection = (SearchSectionItem) searchObj;
		View row = ((Activity) context).getLayoutInflater().inflate(
				R.layout.android_search_section, parentView, false);
		TextView labelView = (TextView) row.findViewById(android.R.id.text1);

		SearchSectionItemHolder holder = new SearchSectionItemHolder();
		holder.sectionTitle = labelView;
		row.setTag(holder);


		holder.sectionTitle.setText(menuSection.getLabel());

		return row;
	}

	/**
	 * Empties the caller's list in place rather than replacing it, then asks attached views to
	 * redraw.
	 */
	public void clear() {
		this.menuItems.clear();
		notifyDataSetChanged();
	}

}
