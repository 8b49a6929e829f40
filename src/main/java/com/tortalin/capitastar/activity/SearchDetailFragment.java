/*
 * Shows the detail screen for one shop or mall chosen from search results, filling text fields, a
 * thumbnail and action rows from a ShopObj or MallObj passed in the fragment arguments.
 * onCreateView reads that object, then initUI binds the views, configures both image loaders and
 * calls setFields, which picks the mall or shop layout by a type code (0 or 2). Taps on the
 * website, phone, kiosk and carpark rows go through onClick. They open a web view fragment, dial
 * or copy the number, or open a list fragment in the same content frame with a back stack entry.
 * Wherever both are checked, the shop is tested before the mall.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.SearchShopAdapter;
import com.tortalin.android.image.SearchDetailsMallImageLoader;
import com.tortalin.android.image.SearchDetailsShopImageLoader;
import com.tortalin.android.search.MallObj;
import com.tortalin.android.search.ShopObj;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class SearchDetailFragment extends BaseFragment implements View.OnClickListener {
	private static SearchShopAdapter arrayAdapter;
	
	private TextView website;
	private TextView location;
	private TextView openinghours;
	private TextView phone;
	private View kiosk_view;
	private View carpark_view;
	private View website_view;
	private View phone_view;
	private TextView short_desc;
	private ImageView thumbnail; // Thumbnail image
	private SearchDetailsShopImageLoader shopImageLoader;
	private SearchDetailsMallImageLoader mallImageLoader;
	private View view;
	/**
	 * onCreateView sets at most one of these from the arguments; if neither key is present both
	 * stay null and no fields are filled.
	 */
	private MallObj mall;
	private ShopObj shop;
	private static ProgressDialog loadingDialog;
	private static ListView offers_list;
	private static boolean dialogIsShown = false;
	private int tenantID;
	private String tenant_name;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.android_search_shop_detail, container, false);
		
		// getArguments() must be non-null here; "shop_detail" is checked first, so it wins if both
		// keys are present.
		if(getArguments().containsKey("shop_detail")){
			shop = (ShopObj) getArguments().getSerializable("shop_detail");
		}else if(getArguments().containsKey("mall_detail")){
			mall = (MallObj) getArguments().getSerializable("mall_detail");
		}

		// Must run after shop or mall is read, because initUI passes their values to setFields.
		initUI(view);
		FlurryAgent.logEvent("Go to member benefits screen");
		
		if(shop!=null){
			setActionBarTitle(shop.getStore_name());
		}else if(mall!=null){
			setActionBarTitle(mall.getMall_name());
		}
		this.setHasOptionsMenu(true);
		return view;
	}
	
	/**
	 * Applies the title first through Capitastar with the HelvLight font asset, then through
	 * ActionBarFont.
	 */
	private void setActionBarTitle(String title){
		Capitastar.changeActionBarTitle(getActivity(),title,"fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(),title);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Runs on every resume; the listener returns true so stored crash reports are uploaded
	    // automatically.
	    checkForCrashes();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
	        @Override
	        public boolean shouldAutoUploadCrashes() {
	            return true;
	        }
	    });
	}
	
	/**
	 * The image loaders are configured before setFields runs, since setFields displays the
	 * thumbnail through the same getInstance_2 singletons.
	 */
	private void initUI(View view)
	{
		location = (TextView)view.findViewById(R.id.tv_search_shop_location_value);
		openinghours = (TextView)view.findViewById(R.id.tv_search_shop_openinghours_value);
		website_view = view.findViewById(R.id.layout_search_shop_website);
		website = (TextView)view.findViewById(R.id.tv_search_shop_website_value);
		// This fragment is the click listener for all four action rows; onClick tells them apart
		// by view id.
		website_view.setOnClickListener(this);
		phone_view = view.findViewById(R.id.layout_search_shop_phone);
		phone = (TextView)view.findViewById(R.id.tv_search_shop_phone_value);
		phone_view.setOnClickListener(this);
		kiosk_view = view.findViewById(R.id.layout_search_mall_kiosk);
		kiosk_view.setOnClickListener(this);
		carpark_view = view.findViewById(R.id.layout_search_mall_carpark);
		carpark_view.setOnClickListener(this);
		short_desc = (TextView)view.findViewById(R.id.tv_search_shop_text_value);
		thumbnail = (ImageView) view.findViewById(R.id.iv_search_shop_image);
		
		initMallImageLoader();
		initShopImageLoader();
		
		if(shop!=null){
			// Type 2 marks a shop; e.g. mall name "Plaza" and unit "01-23" give the location text
			// "Plaza #01-23".
			setFields(shop.getMall_name()+" #"+shop.getUnit_number(), shop.getOpening_hours(), shop.getWebsite(), shop.getStore_phone(), shop.getShort_desc(), shop.getLarge_image(), 2);
		}else if(mall!=null){
			// Type 0 marks a mall; the location is road name, a comma and the postal code, e.g.
			// "Main Road, 123456".
			setFields(mall.getRoad_name()+", "+mall.getPostal_code(), mall.getOpening_hours(), mall.getWebsite(), mall.getContact_no(), mall.getShort_desc(), mall.getImg_url(), 0);
		}
	}
	
	/**
	 * Location, hours and description keep the layout's text when their check fails, while the
	 * website and phone rows are hidden instead; types other than 0 and 2 leave the thumbnail and
	 * kiosk/carpark rows unchanged.
	 */
	private void setFields(String location_str, String openingHours_str, String website_str, String phone_str, String shortDesc_str, String imageUrl_str, int type){
		if(StringUtil.checkStringForNullEmpty(location_str)){
			location.setText(location_str);
		}
		if(StringUtil.checkStringForNullEmpty(openingHours_str)){
			openinghours.setText(openingHours_str);
		}
		if(StringUtil.checkStringForNullEmpty(website_str)){
			website.setText(website_str);
			website_view.setVisibility(View.VISIBLE);
		}else{
			website_view.setVisibility(View.GONE);
		}
		if(StringUtil.checkStringForNullEmpty(phone_str)){
			// The phone value is parsed as HTML, so markup in it is rendered as styled text rather
			// than shown literally.
			phone.setText(Html.fromHtml(phone_str));
			phone_view.setVisibility(View.VISIBLE);
		}else{
			phone_view.setVisibility(View.GONE);
		}
		if(StringUtil.checkStringForNullEmpty(shortDesc_str)){
			short_desc.setText(shortDesc_str);
		}
		
		if(type==0){
			if(StringUtil.checkStringForNullEmpty(imageUrl_str)){
				// Uses the loader configured in initMallImageLoader, whose options also show
				// malls_2x while the image loads.
				SearchDetailsMallImageLoader.getInstance_2().displayImage(imageUrl_str, thumbnail);
			}else{
				thumbnail.setImageResource(R.drawable.malls_2x);
			}
			
			// Type 0 dereferences mall directly, so it relies on initUI passing 0 only when mall
			// is set; each row is shown only when its list has entries.
			if(!mall.getKiosks().isEmpty()){
				kiosk_view.setVisibility(View.VISIBLE);
			}else{
				kiosk_view.setVisibility(View.GONE);
			}
			if(!mall.getCarparks().isEmpty()){
				carpark_view.setVisibility(View.VISIBLE);
			}else{
				carpark_view.setVisibility(View.GONE);
			}
		}else if(type==2){
			if(StringUtil.checkStringForNullEmpty(imageUrl_str)){
				SearchDetailsShopImageLoader.getInstance_2().displayImage(imageUrl_str, thumbnail);
			}else{
				thumbnail.setImageResource(R.drawable.shops_2x);
			}
			// Shops never show the kiosk or carpark rows.
			kiosk_view.setVisibility(View.GONE);
			carpark_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Placeholder malls_2x is shown while loading and for an empty URI; images are cached in
	 * memory and the view is reset before each load. The configuration uses 5 threads and a disc
	 * cache of 50*1024*1024 = 52,428,800 bytes. It runs on every view creation.
	 */
	private void initMallImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.malls_2x)
			.showImageForEmptyUri(R.drawable.malls_2x)
			.cacheInMemory(true)
			.resetViewBeforeLoading(true)
			.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.threadPoolSize(5)
			.discCacheSize(50*1024*1024)
			.defaultDisplayImageOptions(options)
			.writeDebugLogs()
			.build();

		mallImageLoader = SearchDetailsMallImageLoader.getInstance_2();
		mallImageLoader.init(config);
	}
	
	/**
	 * Same setup as the mall loader, but with shops_2x as the placeholder and on the separate shop
	 * loader singleton.
	 */
	private void initShopImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.shops_2x)
			.showImageForEmptyUri(R.drawable.shops_2x)
			.cacheInMemory(true)
			.resetViewBeforeLoading(true)
			.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.threadPoolSize(5)
			.discCacheSize(50*1024*1024)
			.defaultDisplayImageOptions(options)
			.writeDebugLogs()
			.build();

		shopImageLoader = SearchDetailsShopImageLoader.getInstance_2();
		shopImageLoader.init(config);
	}
	
	@Override
	public void onClick(View v) {
		// Kiosk and carpark taps do nothing unless a mall is shown, since showKioskCarpark reads
		// mall's lists.
		switch (v.getId()) {
		case R.id.layout_search_shop_website:
			if(shop!=null){
				setWebsite(shop.getWebsite(), shop.getStore_name());
			}else if(mall!=null){
				setWebsite(mall.getWebsite(), mall.getMall_name());
			}
			break;
		case R.id.layout_search_shop_phone:
			if(shop!=null){
				setContact(shop.getStore_phone());
			}else if(mall!=null){
				setContact(mall.getContact_no());
			}
			break;
		case R.id.layout_search_mall_kiosk:
			if(mall!=null){
				showKioskCarpark("kiosk");
			}			
			break;
		case R.id.layout_search_mall_carpark:
			if(mall!=null){
				showKioskCarpark("carpark");
			}
			break;
		}
	}
	
	/**
	 * Opens the website with the name as the title. Nothing opens without a website.
	 */
	private void setWebsite(String url, String title){
		if(url!=null && url.length()>0){
			showWebview(title, url);
		}
	}
	
	/**
	 * Null or empty numbers are ignored, so callNumber always receives a non-null string.
	 */
	private void setContact(String contact){
		if(contact!=null && contact.length()>0){
			callNumber(getActivity(),contact);
		}
	}
	
	/**
	 * Passes the normalised URL and the title to ShowWebView, replacing content_frame;
	 * addToBackStack lets Back return to this detail screen.
	 */
	public void showWebview(String title, String url){
		Bundle bundle = new Bundle();
		bundle.putString("url", getOpenUrl(url));
		bundle.putString("actionbar_title", title);
		Fragment fragment = new ShowWebView();
		fragment.setArguments(bundle);
					    
	    FragmentManager fragmentManager = getFragmentManager();
	    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}
	
	/**
	 * "kiosk" sends type 3 with the kiosk list; "carpark" sends type 4 with the carpark list plus
	 * the rates text. Both use the "kiosk_carpark" key. Any other string sends a bundle with no
	 * type.
	 */
	public void showKioskCarpark(String type){
		Bundle bundle = new Bundle();
		if(type.equals("kiosk")){
			bundle.putInt("type", 3);
			bundle.putSerializable("kiosk_carpark", mall.getKiosks());
		}else if(type.equals("carpark")){
			bundle.putInt("type", 4);
			bundle.putSerializable("kiosk_carpark", mall.getCarparks());
			bundle.putString("carpark_rates", mall.getCarpark_rates());
		}
		Fragment fragment = new SearchListFragment();
		fragment.setArguments(bundle);
					    
	    FragmentManager fragmentManager = getFragmentManager();
	    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}
	
	public String getOpenUrl(String url) {
		String final_url = url;
		
		if (!final_url.equals("")) {
			String text = url.trim();
			if (text.indexOf("://") > 0) {
				final_url = text;
			} else if (!text.isEmpty()) {
				final_url = "http://" + text;
			}
		}
		
		return final_url;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
	 */
	public void callNumber(Context context, String number) {
		try {
			String uri = "tel:" + number.trim();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
	
			boolean canMakeCalls = context.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			// Falls back when no app handles ACTION_DIAL or the device lacks telephony: it shows a
			// toast and puts the trimmed number on the clipboard.
			if (!DeviceUtil.isIntentAvailable(getActivity(),
					Intent.ACTION_DIAL)
					|| !canMakeCalls) {
				Toast.makeText(getActivity(), getString(R.string.error_phone_notfound), Toast.LENGTH_SHORT).show();
	
				// No dialer on this device: copy the number to the clipboard instead
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText(getString(R.string.error_phone_clipboard_title), number.trim());
				clipboard.setPrimaryClip(clip);
			} else {
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception while building or starting the dial intent, for example no activity
			// found, ends in this invalid-number toast instead of a crash.
			Toast.makeText(getActivity(), getString(R.string.error_phone_invalidnumber), Toast.LENGTH_SHORT).show();
		}
	}
}
