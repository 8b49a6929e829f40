/*
 * Each NavDrawer decides its row's layout, enablement and id. The remote header photo appears only
 * after init has configured the shared loader; before that the header shows the placeholder. Rows
 * are read from this class's own array, not from ArrayAdapter's copy, so setNavDrawer changes what
 * is drawn.
 */
package com.tortalin.android.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.image.MaskBitmapDisplayer;
import com.tortalin.android.image.ProfileImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

/**
 * Drawer rows by type: the profile header (photo and name), section titles and menu items. The
 * layout passed to the constructor is not used for rows; each type has its own.
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawer> {

	private Context context;
	/**
	 * Can differ from the array handed to super after setNavDrawer; getCount, getItem, getView and
	 * the type methods all read this one.
	 */
	private NavDrawer[] navDrawer;
	private String photoUrl;

	public NavDrawerAdapter(Context context, int layoutResourceId, NavDrawer[] navDrawer, String photoUrl) {
		super(context, layoutResourceId, navDrawer);
		this.context = context;
		this.navDrawer = navDrawer;
		this.photoUrl = photoUrl;
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setNavDrawer(NavDrawer[] navDrawer) {
		this.navDrawer = navDrawer;
	}

	// The header shows this photo; null shows the placeholder
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	// Sets up the profile photo loader, as the profile screen does
	public void init() {
		// The same placeholder covers loading, empty URL and failure. With both caches off, the
		// header photo is fetched again each time it is bound.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.register_dp2x)
				.showImageForEmptyUri(R.drawable.register_dp2x)
				.showImageOnFail(R.drawable.register_dp2x)
				.cacheInMemory(false).cacheOnDisc(false)
				.displayer(new MaskBitmapDisplayer(context)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
		// Configures the instance returned by getInstance_2, the same one getView checks and
		// displays through.
		ProfileImageLoader.getInstance_2().init(config);
	}

	@Override
	public int getCount() {
		return navDrawer.length;
	}

	@Override
	public NavDrawer getItem(int position) {
		return navDrawer[position];
	}

	@Override
	public long getItemId(int position) {
		return navDrawer[position].getId();
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the type values 0 to 2 from NavMenuItem, as getItemViewType has to stay below
		// this count.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return navDrawer[position].getType();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the ListView ask isEnabled for each row, so section titles cannot be tapped.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return navDrawer[position].isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavDrawer item = navDrawer[position];
		// Requires the adapter to have been built with an Activity context.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = convertView;

		if (item.getType() == NavMenuItem.HEADER_TYPE) {
			// A recycled row always has the same view type, because getItemViewType groups rows,
			// so the ids looked up below exist in it.
			if (row == null)
				row = inflater.inflate(R.layout.navdrawer_header, parent, false);
			((TextView) row.findViewById(R.id.tv_navdrawer_label)).setText(item.getLabel());
			ImageView photo = (ImageView) row.findViewById(R.id.iv_navdrawer_photo);
			// If photoUrl is set but init was never called, the header falls back to the
			// placeholder.
			if (photoUrl != null && ProfileImageLoader.getInstance_2().isInited()) {
				ProfileImageLoader.getInstance_2().displayImage(photoUrl, photo);
			} else {
				photo.setImageResource(R.drawable.register_dp2x);
			}
		} else if (item.getType() == NavMenuItem.SECTION_TYPE) {
			if (row == null)
				row = inflater.inflate(R.layout.android_search_section, parent, false);
			((TextView) row.findViewById(android.R.id.text1)).setText(item.getLabel());
		} else {
			// android_simple_list_item_1 is a bare TextView
			if (row == null)
				row = inflater.inflate(R.layout.android_simple_list_item_1, parent, false);
			((TextView) row).setText(item.getLabel());
		}
		return row;
	}
}
