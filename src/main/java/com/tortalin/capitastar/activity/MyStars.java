/*
 * Shows the logged-in member's star balance, expiry line, profile photo and a list that switches
 * between earned transactions and redemptions. Each resume either sends a logged-out user to
 * LoginMain or, when online, runs SoapGetTransactions. That task gets a token over SOAP, fetches
 * the balance and both lists over JSON, reloads the photo, and hands its results to onPostExecute,
 * which fills the labels and shows one list. The lists, adapters and current-tab marker are static
 * so the static _handler can apply a rating to an item by position and redraw the list.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.StarsAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.image.MaskBitmapDisplayer;
import com.tortalin.android.image.ProfileImageLoader;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.MyStarAlertModel;
import com.tortalin.capitastar.model.MyStarTransactionInterface;
import com.tortalin.capitastar.model.MyStarTransactionModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

public class MyStars extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	enum CurrentTab {
		MY_STARS, REDEEM
	}

	/**
	 * Set only by setMystars and setRedeem, and read by _handler to decide which list a position
	 * indexes; while it is still null the handler falls into its else branch and uses redemptions.
	 */
	private static CurrentTab m_currentViewTab;

	/**
	 * Written on the background thread in doInBackground and read by the Runnable posted to the UI
	 * thread, which runs after the assignment.
	 */
	private String photo_url;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onPause; onPause also nulls it, so
	 * a task finishing after a pause skips the dismiss.
	 */
	private ProgressDialog progressDialog = null;

	private ProfileImageLoader imageLoader;

	View view;
	ImageView stars_dp;
	TextView stars_points, stars_expiry;
	ListView stars_list;
	ArrayList<HashMap<String, String>> receipts;
	RadioButton mystars, redeemed;
	/**
	 * Starts true and is flipped by the radio buttons; onPostExecute reads it, so a tab picked
	 * while loading is the one shown when data arrives.
	 */
	boolean mystars_status = true;

	/**
	 * Assigned only in onPostExecute, from index 0 and 1 of the fetched pair, so both stay null
	 * until a load returns transaction data.
	 */
	static ArrayList<MyStarTransactionInterface> transactions;
	static ArrayList<MyStarTransactionInterface> redemptions;
	/**
	 * Static so _handler can notify them; each is replaced by a new adapter on every switch to its
	 * tab.
	 */
	static StarsAdapter stars_arrayAdapter;
	static StarsAdapter redeem_arrayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_stars, container, false);
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_stars));

		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_stars), "fonts/HelvLight-Regular.ttf");

		// initUI runs before imageInit and both finish before onResume starts the task that uses
		// stars_dp and imageLoader.
		initUI(view);
		imageInit();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers crash reporting on every resume, with automatic upload of stored reports.
		checkForCrashes();

		// A logged-out user gets LoginMain with "from_class" set to 2, added to the back stack so
		// Back returns here.
		if(CapitastarConfig.loginCheck(getActivity())) {
			if(NetworkManager.isConnected(getActivity())) {
				// The member IC is the task's only parameter and is read as params[0].
				new SoapGetTransactions().execute(new String[] { CapitastarConfig.getIC(getActivity()) });
			} else {
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup)view);
			}
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putInt("from_class", 2);

			Fragment fragment_new = new LoginMain();
			fragment_new.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment_new).addToBackStack(null).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	private void initUI(View view){
		stars_points 	= (TextView)view.findViewById(R.id.tv_stars_points);
		stars_expiry 	= (TextView)view.findViewById(R.id.tv_stars_expire);

		stars_list 		= (ListView)view.findViewById(R.id.lv_stars);
		stars_list.setOnItemClickListener(this);

		stars_dp 		= (ImageView)view.findViewById(R.id.iv_stars_dp);

		mystars 		= (RadioButton)view.findViewById(R.id.rb_stars_mystars);
		mystars.setOnClickListener(this);

		redeemed 		= (RadioButton)view.findViewById(R.id.rb_stars_redeemed);
		redeemed.setOnClickListener(this);
	}

	/**
	 * Configures the shared loader from ProfileImageLoader.getInstance_2. The display options turn
	 * off memory and disc caching and show register_dp2x while loading or for an empty URL.
	 * MaskBitmapDisplayer draws the result. The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes
	 * and the disc cache is limited to 50 * 1024 * 1024 bytes and 100 files.
	 */
	private void imageInit(){
		File cacheDir = StorageUtils.getCacheDirectory(getActivity());

		DisplayImageOptions options = new DisplayImageOptions.Builder()	
		.showImageOnLoading(R.drawable.register_dp2x)
		.showImageForEmptyUri(R.drawable.register_dp2x)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.resetViewBeforeLoading(true)
		.displayer(new MaskBitmapDisplayer(getActivity()))
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())		
		.memoryCacheExtraOptions(480, 800)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(getActivity()))
		.imageDecoder(new BaseImageDecoder(true))
		.defaultDisplayImageOptions(options)
		.writeDebugLogs()
		.build();

		imageLoader = ProfileImageLoader.getInstance_2();
		imageLoader.init(config);
	}

	/**
	 * Expects string extras "rating" and "position", plus an optional "rated". For example, rating
	 * "4" and position "2" on the MY_STARS tab call setRating(4) on transactions.get(2). The
	 * position is parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public static Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			if(msg.getData().containsKey("rating") && 
			   msg.getData().containsKey("position")){
				String rating = msg.getData().getString("rating");
				String position = msg.getData().getString("position");
				int position_int = Integer.parseInt(position);
				String rated = null;
				if(msg.getData().containsKey("rated"))
					rated = msg.getData().getString("rated");
				ArrayList<MyStarTransactionInterface> getItem;

				if(m_currentViewTab == CurrentTab.MY_STARS) {
					getItem = transactions;
				}
				else {
					getItem = redemptions; 
				}

				if(rating != null && position != null) {   
					getItem.get(position_int).setRating(Integer.parseInt(rating));
					if(rated != null)
						getItem.get(position_int).setRated(Boolean.parseBoolean(rated));

					// Both adapters are notified because the handler does not track which adapter
					// is on the list; whichever one is attached redraws.
					if(stars_arrayAdapter != null)	stars_arrayAdapter.notifyDataSetChanged();
					if(redeem_arrayAdapter != null)	redeem_arrayAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * The result is one of three things: the member-not-exist string, an Exception, or a list of
	 * [balance array, transaction pair, bitmap] in that order.
	 */
	private class SoapGetTransactions extends AsyncTask<String, Void, Object> { 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(String... params) {
			ArrayList<ArrayList<MyStarTransactionInterface>> mystars_transaction 	= null;
			String[] stars 														= null;
			Bitmap bitmap 														= null;
			ArrayList<Object> return_data 										= new ArrayList<Object>();

			SoapRequest soapRequest 											= new SoapRequest(getActivity());
			JsonRequest jsonRequest												= new JsonRequest();

			try {
				String token = soapRequest.requestSearchProfileGetField(getActivity(), params[0], SoapRequest.searchType.TOKEN);
				// A String result matches neither branch in onPostExecute, so for a missing member
				// only the dialog is dismissed and the screen is left unchanged.
				if(token.equals(getString(R.string.error_membernotexist)))
					return token;

				// onPostExecute reads index 0 of this array as the balance, index 1 as the expiry
				// and index 2 as the nearest amount.
				stars = jsonRequest.jsonGetBalance(getActivity(), CapitastarConfig.getCustomerNo(getActivity()));

				// Transactions are fetched only when the StringUtil check on the token passes;
				// otherwise index 1 of the result stays null and the current list is kept.
				if(StringUtil.checkStringForNullEmpty(token))
					mystars_transaction = jsonRequest.jsonRequestTransactions(getActivity(), token);

				// The customer number is upper-cased and trimmed, so "ab12" gives
				// CapitastarConst.URL + "/profiles/profile-AB12.jpg".
				if(CapitastarConfig.getCustomerNo(getActivity()) != null)
					photo_url 	= CapitastarConst.URL + "/profiles/profile-" + CapitastarConfig.getCustomerNo(getActivity()).toUpperCase(Locale.US).trim() + ".jpg";

				// Evicting the URL from both caches makes the loader download the photo again, so
				// a changed profile picture shows. displayImage touches the ImageView, so it is
				// posted to the UI thread.
				MemoryCacheUtils.removeFromCache(photo_url, imageLoader.getMemoryCache());
				DiscCacheUtils.removeFromCache(photo_url, imageLoader.getDiscCache());
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						imageLoader.displayImage(photo_url, stars_dp);
					}
				});

			} catch (Exception e) {
				// Any failure in the steps above becomes the result, and onPostExecute shows its
				// message in an alert Crouton.
				return e;
			}

			// The order must match the get(0), get(1) and get(2) reads in onPostExecute.
			return_data.add(stars);
			return_data.add(mystars_transaction);
			return_data.add(bitmap);

			return return_data;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if(result instanceof Exception) {
				if(isAdded())
					Crouton.makeText(getActivity(), getString(R.string.error_header) + ((Exception) result).getMessage(), Style.ALERT).show();
			}
			else if(result instanceof ArrayList<?>){
				String[] stars 											= (String[])((ArrayList<?>) result).get(0);
				String stars_balance;
				String stars_expiry_str;
				String stars_nearestAmount;

				// GET BALANCE POINTS FROM SHAREDPREF
				String sharedpref_pointbalance = null, sharedpref_expirydate = null;

				// Saved values under "CapitastarLogin" are read only while the fragment is
				// attached, because getActivity may be null otherwise.
				if(isAdded()) {
					sharedpref_pointbalance = getActivity().getSharedPreferences("CapitastarLogin", Activity.MODE_PRIVATE).getString("point-balance", null);
					sharedpref_expirydate = getActivity().getSharedPreferences("CapitastarLogin", Activity.MODE_PRIVATE).getString("member-expiry", null);
				}

				// Each value comes from the server first, then from preferences, then from a
				// default. The nearest amount falls back to the balance. For example, stars {null,
				// x, null} with a saved balance "120" gives a balance of "120" and a nearest
				// amount of "120".
				if(stars != null) {
					stars_balance 		= stars[0] != null ? stars[0] : (sharedpref_pointbalance != null ? sharedpref_pointbalance : "0");
					stars_expiry_str  	= stars[1] != null ? stars[1] : (sharedpref_expirydate != null ? sharedpref_expirydate : "N.A.");
					stars_nearestAmount = stars[2] != null ? stars[2] : (sharedpref_pointbalance != null ? sharedpref_pointbalance : "0");
				}
				else {
					stars_balance 		= sharedpref_pointbalance != null ? sharedpref_pointbalance : "0";
					stars_nearestAmount = (sharedpref_pointbalance != null ? sharedpref_pointbalance : "0");
					stars_expiry_str	= (sharedpref_expirydate != null ? sharedpref_expirydate : "N.A.");
				}

				// The fallbacks are computed before this check, but getString and the views below
				// need an attached fragment, so a detached fragment stops here.
				if(!isAdded())
					return;

				String balance_label 	= getString(R.string.stars_balance_label);
				balance_label 			= String.format(balance_label, stars_balance);
				stars_points.setText(balance_label);

				String points_label 	= getString(R.string.stars_points_label);
				points_label 			= String.format(points_label, stars_nearestAmount, stars_expiry_str);
				// The balance is compared as text, so only the exact string "0" hides the expiry
				// line.
				if(!stars_balance.equals("0")) {
					stars_expiry.setVisibility(View.VISIBLE);
					stars_expiry.setText(points_label);
				}
				else {
					stars_expiry.setVisibility(View.GONE);
				}

				Bitmap bm 								= (Bitmap)((ArrayList<?>) result).get(2);
				if(bm != null)
					stars_dp.setImageBitmap(bm);

				// Index 0 of the pair holds earned transactions and index 1 holds redemptions;
				// mystars_status picks which one is shown.
				if(((ArrayList<?>) result).get(1) != null){
					@SuppressWarnings("unchecked")
					ArrayList<ArrayList<MyStarTransactionInterface>> all_transactions 	= 
							(ArrayList<ArrayList<MyStarTransactionInterface>>)((ArrayList<?>) result).get(1);
					transactions														= all_transactions.get(0);
					redemptions															= all_transactions.get(1);
					if(mystars_status)
						setMystars(transactions);
					else
						setRedeem(redemptions);
				}
			}
		}
	}

	/**
	 * Builds a new adapter on each call and marks the tab so _handler indexes the right list.
	 * Exceptions are recorded through the crash reporter instead of being rethrown.
	 */
	private void setMystars(ArrayList<MyStarTransactionInterface> transactions){
		try {
			stars_arrayAdapter = new StarsAdapter(getActivity(), R.layout.android_stars_item, transactions);
			stars_list.setAdapter(stars_arrayAdapter);
			m_currentViewTab = CurrentTab.MY_STARS;
		} catch (Exception e){
			ExceptionHandler.saveException(e, null);
		}
	}

	private void setRedeem(ArrayList<MyStarTransactionInterface> redemptions){	
		try {
			redeem_arrayAdapter = new StarsAdapter(getActivity(), R.layout.android_stars_item, redemptions);
			stars_list.setAdapter(redeem_arrayAdapter);
			m_currentViewTab = CurrentTab.REDEEM; 
		} catch (Exception e) {
			ExceptionHandler.saveException(e, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rb_stars_mystars:
			mystars_status = true;
			if(NetworkManager.isConnected(getActivity())) {
				try {
					setMystars(transactions);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, null);
				}
			} else {
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup)view);
			}
			break;

		case R.id.rb_stars_redeemed:
			mystars_status = false;
			if(NetworkManager.isConnected(getActivity())) {
				try {
					setRedeem(redemptions);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, null);
				}
			} else {
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup)view);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		MyStarTransactionModel menuItemsTransactionModel = null;
		MyStarAlertModel menuItemsAlertModel = null;

		// Items of any other type leave both models null, so no dialog opens.
		MyStarTransactionInterface getItem = (MyStarTransactionInterface) parent.getAdapter().getItem(position);
		// type 0 is a transaction, type 1 an alert
		if (getItem.getType() == 0) {
			menuItemsTransactionModel = new MyStarTransactionModel();
			menuItemsTransactionModel = (MyStarTransactionModel) getItem;
		} else if (getItem.getType() == 1) {
			menuItemsAlertModel = new MyStarAlertModel();
			menuItemsAlertModel = (MyStarAlertModel) getItem;
		}

		if(menuItemsTransactionModel != null) {
			// A rating of 0 or above opens the rating dialog with the receipt number and the list
			// position, which has the same form as the "position" key _handler reads; a negative
			// rating shows the ratings error instead.
			if(menuItemsTransactionModel.getRating() >= 0)
				AlertUtil.showRatingDialog(getActivity(), getString(R.string.stars_dialog_rate_title), 
						menuItemsTransactionModel.getRating(), menuItemsTransactionModel.getReceiptNo(), position);
			else
				AlertUtil.showDialog(getActivity(), getString(R.string.error_generic_header), 
						getString(R.string.error_ratings));
		}
		else if (menuItemsAlertModel != null) {
			// Only alerts whose status is "DECLINED", in any letter case, show a dialog, with the
			// reason appended to the decline text.
			if(menuItemsAlertModel.getStatus().equalsIgnoreCase("DECLINED"))
				AlertUtil.showDialog(getActivity(), getString(R.string.stars_dialog_decline_title), 
						getString(R.string.stars_dialog_decline_reason) + menuItemsAlertModel.getReason());
		}
	}
}
