/*
 * Shows the signed-in member's vouchers in three swipeable tabs: available, favourite and expired.
 * On each resume a signed-in, online user triggers a Volley request for voucher category settings,
 * and its success or error callback starts the JsonGetVouchers task, so vouchers load even when
 * the categories fail. That task resolves the member through a SOAP profile lookup, fetches the
 * vouchers, and builds one extra-info record per voucher at the same index. Every tab tap or page
 * swipe then goes through onClick, and refreshVoucherList sorts voucherList into the three tab
 * lists. Favourites are kept as a JSON string in shared preferences through the static
 * isVoucherSetAsFav and setVoucherAsFav helpers.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.OffersEWalletCardAdapter.CardExtraInfo;
import com.tortalin.android.adapter.OffersEWalletCardAdapter.CardFlipStatus;
import com.tortalin.android.adapter.OffersEWalletPagerAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.Util;
import com.tortalin.android.widget.OffersEWalletListView;
import com.tortalin.capitastar.model.Voucher;
import com.tortalin.capitastar.model.VoucherCategoryMapping;
import com.tortalin.capitastar.model.VoucherInterface;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the pager and its three list pages, and listens for clicks on the three tab
 * radio buttons.
 */
public class OffersEWallet extends BaseFragment implements View.OnClickListener {

	public static final String TAG = OffersEWallet.class.getSimpleName();

	/**
	 * Holds the three list pages; page positions 0, 1 and 2 match EWALLET_ALL, EWALLET_FAV and
	 * EWALLET_EXP.
	 */
	private ViewPager voucherPager;

	/**
	 * Root layout, also used as the parent for the offline crouton.
	 */
	private View view;

	private OffersEWalletListView listView1; // available
	private OffersEWalletListView listView2; // fav
	private OffersEWalletListView listView3; // expired

	/**
	 * Tab ids, used as pager positions, as the ewallet_type value and as the adapter mode passed
	 * to each list view.
	 */
	public static final int EWALLET_ALL = 0;
	public static final int EWALLET_FAV = 1;
	public static final int EWALLET_EXP = 2;
	
	private RadioButton rb_all, rb_fav, rb_exp;

	ArrayList<HashMap<String, String>> offer;
	SimpleAdapter arrayAdapter;

	/**
	 * Full voucher result from the last successful fetch; static, so it is shared by every
	 * instance of this fragment; refreshVoucherList only reads and re-states it.
	 */
	private static ArrayList<VoucherInterface> voucherList;
	/**
	 * Category themes with their tinted bitmaps, passed to all three list adapters; stays empty
	 * when the settings request fails.
	 */
	private ArrayList<VoucherCategoryMapping> voucherCategory = new ArrayList<VoucherCategoryMapping>();
	/**
	 * Filter time from the settings response, passed to the voucher fetch; stays "" if the key is
	 * null or the request failed.
	 */
	private String filter_utime = "";

	/**
	 * Last selected tab; after a fetch completes, it is replayed so the user stays on the same
	 * tab.
	 */
	private int ewallet_type = EWALLET_ALL;

	/**
	 * Per-tab lists; refreshVoucherList clears and refills these same instances, which are the
	 * ones handed to the list adapters.
	 */
	ArrayList<VoucherInterface> availableList = new ArrayList<VoucherInterface>();
	ArrayList<VoucherInterface> favList = new ArrayList<VoucherInterface>();
	ArrayList<VoucherInterface> expiredList = new ArrayList<VoucherInterface>();

	/**
	 * Extra-info lists kept parallel to the three tab lists above, entry for entry.
	 */
	ArrayList<CardExtraInfo> voucherExtraInfoAvailableList = new ArrayList<CardExtraInfo>();
	ArrayList<CardExtraInfo> voucherExtraInfoFavList = new ArrayList<CardExtraInfo>();
	ArrayList<CardExtraInfo> voucherExtraInfoExpiredList = new ArrayList<CardExtraInfo>();

	// extra info for every entry of voucherList, same index
	ArrayList<CardExtraInfo> voucherExtraInfoList = new ArrayList<CardExtraInfo>();

	/**
	 * Favourite store layout: an object whose mwallet_voucher entry is an array of {voucher_code,
	 * date} objects.
	 */
	static private String mwallet_main_key = "mwallet_voucher";
	static private String mwallet_voucherCode_key = "voucher_code";
	static private String mwallet_voucherRedeemDate_key = "date";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.activity_ewallet_home, container, false);

		// initUI must run before onResume, because the network and voucher callbacks use the list
		// views and radio buttons it sets up.
		initUI(view);

		Capitastar.changeActionBarTitle(getActivity(), getResources()
				.getString(R.string.menu_ewallet),
				"fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(),
				getResources().getString(R.string.menu_ewallet));

		FlurryAgent.logEvent("Go to mWallet screen");
		// Needed so onCreateOptionsMenu is called and the my-cards menu item appears.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops each list's tick before the view is destroyed, since the lists outlive nothing but
		// this view.
		listView1.stopTick();
		listView2.stopTick();
		listView3.stopTick();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();

		// A signed-out user is sent to the login screen and nothing is fetched; an offline user
		// gets a persistent crouton and the lists stay as they were.
		if (CapitastarConfig.loginCheck(getActivity())) {
			if (NetworkManager.isConnected(getActivity())) {
				getVoucherCategoryTheme();
			} else {
				AlertUtil.persistCrouton(
						getActivity(),
						getActivity().getResources().getString(
								R.string.networkMessage),
						(ViewGroup) this.view);
			}
		} else {
			Bundle bundle = new Bundle();
			// Tells LoginMain which screen sent the user there; the login screen replaces this
			// fragment in content_frame.
			bundle.putInt("from_class", 1);

			Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();

			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
	}

	private void checkForCrashes() {
		// Registers crash reporting on each resume, with automatic upload of stored crash reports.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId,
				new CrashManagerListener() {
					@Override
					public boolean shouldAutoUploadCrashes() {
						return true;
					}
				});
	}

	private void initUI(View view) {

		rb_all = (RadioButton) view.findViewById(R.id.rb_ewallet_all);
		rb_all.setOnClickListener(this);
		
		rb_fav = (RadioButton) view.findViewById(R.id.rb_ewallet_fav);
		rb_fav.setOnClickListener(this);
		
		rb_exp = (RadioButton) view.findViewById(R.id.rb_ewallet_exp);
		rb_exp.setOnClickListener(this);


		// Fresh list instances on each view creation, so lists bound to a previous view are not
		// reused.
		availableList = new ArrayList<VoucherInterface>();
		favList = new ArrayList<VoucherInterface>();
		expiredList = new ArrayList<VoucherInterface>();

		voucherExtraInfoAvailableList = new ArrayList<CardExtraInfo>();
		voucherExtraInfoFavList = new ArrayList<CardExtraInfo>();
		voucherExtraInfoExpiredList = new ArrayList<CardExtraInfo>();

		voucherExtraInfoList = new ArrayList<CardExtraInfo>();

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The three pages are inflated from one layout with no parent; the pager adapter, not this
		// inflate call, attaches them.
		listView1 = (OffersEWalletListView) li.inflate(
				R.layout.android_list_offersewallet, null);
		listView2 = (OffersEWalletListView) li.inflate(
				R.layout.android_list_offersewallet, null);
	
		listView3 = (OffersEWalletListView) li.inflate(
				R.layout.android_list_offersewallet, null);

		listView1.init(getActivity());
		listView2.init(getActivity());
		listView3.init(getActivity());
		
		Vector<View> pages = new Vector<View>();
		pages.add(listView1);
		pages.add(listView2);
		pages.add(listView3);

		voucherPager = (ViewPager) view.findViewById(R.id.ewallet_viewpager);
		OffersEWalletPagerAdapter adapter = new OffersEWalletPagerAdapter(
				getActivity(), pages);

		// A limit of 2 keeps all three pages alive, so switching tabs does not destroy and rebuild
		// any list.
		voucherPager.setOffscreenPageLimit(2);
		voucherPager.setAdapter(adapter);

		// Swipes go through the same onClick path as tab taps, so highlighting, ewallet_type and
		// list refresh stay in step.
		voucherPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int pos) {
						switch (pos) {
						case 0:
							onClick(rb_all);
							break;

						case 1:
							onClick(rb_fav);
							break;

						case 2:
							onClick(rb_exp);
							break;

						}

					}
				});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mwallet_mycards_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_mycards:

			// The only item handled here opens the my-cards screen; anything else goes to the
			// default handling.
			Intent intent = new Intent(getActivity(), MyCardsScreen.class);
			startActivity(intent);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches category settings, tints the card graphics for each category, then starts the
	 * voucher fetch from both the success and the error callback.
	 */
	private void getVoucherCategoryTheme() {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		String url = CapitastarConst.URL_mvoucher_settings;
		// Appends the app's required query parameters, starting with "?" because the base URL has
		// no query of its own.
		url += CapitastarConst.addRequiredString(getActivity(), "?");
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						JsonRequest jsonRequest = new JsonRequest();
						// The filter time is optional; a missing or null key leaves the previous
						// value.
						if (!response.isNull("voucher_filter_utime"))
							try {
								filter_utime = response
										.getString("voucher_filter_utime");
								LogUtil.L("filter utime : " + filter_utime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						voucherCategory = jsonRequest
								.jsonGetVoucherCategoryMapping(response);
						// For each category, both the card background and the flip icon are tinted
						// with that category's colour and stored on the category for the adapters.
						for (int i = 0; i < voucherCategory.size(); i++) {
							Bitmap sourceBitmap_bg = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.blankpanel);
							Bitmap resultBitmap_bg = changeBitmapColor(
									sourceBitmap_bg, Color
											.parseColor(voucherCategory.get(i)
													.getColor()));

							voucherCategory.get(i)
									.setBackground(resultBitmap_bg);

							Bitmap sourceBitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.flip_icon2x);
							Bitmap resultBitmap = changeBitmapColor(
									sourceBitmap, Color
											.parseColor(voucherCategory.get(i)
													.getColor()));

							voucherCategory.get(i).setFlip_icon(resultBitmap);
						}

						// Starts the voucher fetch only after the categories are parsed, so the
						// adapters get the tinted themes.
						new JsonGetVouchers().execute(new String[] { CapitastarConfig
								.getIC(getActivity()) });

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ProgressDialog(getActivity());
						progressDialog.setMessage(getString(R.string.loading));
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						Crouton.makeText(
								getActivity(),
								getString(R.string.error_header)
										+ error.getMessage(), Style.ALERT)
								.show();
						// The voucher fetch still runs after a failure, using whatever categories
						// and filter time are already set.
						new JsonGetVouchers().execute(new String[] { CapitastarConfig
								.getIC(getActivity()) });

					}
				});
		// Adding request to request queue
		Capitastar.getInstance().addToRequestQueue(jsonObjReq);

		// The dialog is shown after the request is queued; both callbacks dismiss it.
		progressDialog.show();

	}

	/**
	 * Background fetch of the member's vouchers; the result is either an Exception, a non-empty
	 * voucher list, or something else, and onPostExecute picks one of these three branches.
	 */
	private class JsonGetVouchers extends AsyncTask<String, Void, Object> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(String... param) {
			SoapRequest soapRequest = new SoapRequest(getActivity());
			JsonRequest jsonRequest = new JsonRequest();
			ArrayList<VoucherInterface> vouchers;
			Object result = null;

			try {
				// The SOAP lookup turns the stored member id into the value the voucher request
				// needs.
				result = soapRequest.requestSearchProfileGetField(getActivity(),
						param[0], SoapRequest.searchType.TOKEN);
				// For an unknown member, result stays the returned String, which onPostExecute
				// treats as no vouchers.
				if (((String) result).equals("Member does not exist")) {

				} else {
					vouchers = jsonRequest.jsonGetVouchers(getActivity(),
							(String) result, filter_utime);
					// A null or empty voucher list also leaves result as the String, so all three
					// tabs show the empty state.
					if (vouchers != null && !vouchers.isEmpty()) {
						result = vouchers;
					}
				}
			} catch (Exception e) {
				// Any failure, including a non-String result at the cast above, is handed to the
				// UI thread as the Exception itself.
				result = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (result instanceof Exception) {
				// The fragment may have been detached while the task ran; the error is shown only
				// while it is still added.
				if (isAdded())
					Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Exception) result).getMessage(),
						Style.ALERT).show();
			}

			else if (result instanceof ArrayList<?>) {
				voucherList = (ArrayList<VoucherInterface>) result;

				LogUtil.L("voucher size : " + voucherList.size());
				System.out.println("robin" + voucherList.toString());
				CardExtraInfo extra;
				Voucher currentVoucher;
				// Rebuilds the parallel extra-info list so that index i describes
				// voucherList.get(i); refreshVoucherList relies on this pairing.
				voucherExtraInfoList.clear();
				for (int i = 0; i < voucherList.size(); i++) {
					extra = new CardExtraInfo();
					extra.setStar(false);
					extra.setCardFlipStatus(CardFlipStatus.FRONT);
					// Only concrete Voucher objects get an end time and subtype; other
					// VoucherInterface entries keep empty extra info and never count as
					// timer-expired.
					if (voucherList.get(i) instanceof Voucher) {
						currentVoucher = (Voucher) voucherList.get(i);
						extra.validTimerEnd = currentVoucher.getUtilizeDate();
						extra.mType = currentVoucher.getVoucherSubTypeCode();
					}
					voucherExtraInfoList.add(extra);
				}

				// Binds each list to its own tab list and extra-info list; these are still empty
				// here and are filled by the onClick below.
				listView1.setAdapter(availableList, true, EWALLET_ALL,
						voucherExtraInfoAvailableList, voucherCategory);
				listView2.setAdapter(favList, true, EWALLET_FAV,
						voucherExtraInfoFavList, voucherCategory);
				listView3.setAdapter(expiredList, true, EWALLET_EXP,
						voucherExtraInfoExpiredList, voucherCategory);

				// Replays the last selected tab, which runs refreshVoucherList and fills all three
				// lists.
				switch(ewallet_type){
					case EWALLET_ALL:
						onClick(rb_all);
						break;
					case EWALLET_FAV:
						onClick(rb_fav);
						break;
					case EWALLET_EXP:
						onClick(rb_exp);
						break;
				}
				
			} else {
				listView1.showEmptyVoucher();
				listView2.showEmptyVoucher();
				listView3.showEmptyVoucher();
			}
			
		}
	}

	/**
	 * Tints a bitmap by multiplying each pixel's RGB by the colour's channels and adding 1 to
	 * blue; white with colour #FF8800 comes out as (255, 136, 1). The copy is one pixel narrower
	 * and shorter than the source.
	 */
	private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
		Paint paint = new Paint();
		ColorFilter filter = new LightingColorFilter(color, 1);
		paint.setColorFilter(filter);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(resultBitmap, 0, 0, paint);
		return resultBitmap;
	}

	private int getIndexOfAlphabet(String name) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz";
		int index = alphabet.indexOf(name.toLowerCase().charAt(0));
		return index;
	}

	/**
	 * Each branch records the tab before checking the network, so an offline tap is still restored
	 * after the next successful fetch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_ewallet_all:
			ewallet_type = EWALLET_ALL;
			if (!NetworkManager.isConnected(getActivity())) {
				AlertUtil.persistCrouton(
						getActivity(),
						getActivity().getResources().getString(
								R.string.networkMessage),
						(ViewGroup) this.view);
			} else {
				try {
					// Moves the pager, highlights only the chosen tab and re-sorts all lists; any
					// failure is stored by the crash reporter rather than thrown.
					voucherPager.setCurrentItem(0);
					setHighlightTab(0, true);
					setHighlightTab(1, false);
					setHighlightTab(2, false);
					refreshVoucherList(EWALLET_ALL);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, null);
				}
			}
			break;
		case R.id.rb_ewallet_fav:
			ewallet_type = EWALLET_FAV;
			if (!NetworkManager.isConnected(getActivity())) {
				AlertUtil.persistCrouton(
						getActivity(),
						getActivity().getResources().getString(
								R.string.networkMessage),
						(ViewGroup) this.view);
			} else {
				try {
					voucherPager.setCurrentItem(1);
					setHighlightTab(0, false);
					setHighlightTab(1, true);
					setHighlightTab(2, false);
					refreshVoucherList(EWALLET_FAV);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, null);
				}
			}
			break;
		case R.id.rb_ewallet_exp:
			ewallet_type = EWALLET_EXP;
			if (!NetworkManager.isConnected(getActivity())) {
				AlertUtil.persistCrouton(
						getActivity(),
						getActivity().getResources().getString(
								R.string.networkMessage),
						(ViewGroup) this.view);
			} else {
				try {
					voucherPager.setCurrentItem(2);
					setHighlightTab(0, false);
					setHighlightTab(1, false);
					setHighlightTab(2, true);
					refreshVoucherList(EWALLET_EXP);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, null);
				}
			}
			break;
		}
	}

	// highlight tab
	// 0:available, 1:favourite, 2:expired
	protected void setHighlightTab(int position, boolean isHighlight) {
		switch (position) {
		case 0:
			if (isHighlight) {
				rb_all.setBackgroundResource(R.drawable.avail_selected2x);
				rb_all.setTextColor(getResources().getColor(R.color.ewallet_header_color_select));
			} else {
				rb_all.setBackgroundResource(R.drawable.avail_unslct2x);
				rb_all.setTextColor(getResources().getColor(R.color.ewallet_header_color_unselect));
			}
			break;
		case 1:
			if (isHighlight) {
				rb_fav.setBackgroundResource(R.drawable.fav_selected2x);
				rb_fav.setTextColor(getResources().getColor(R.color.ewallet_header_color_select));
			} else {
				rb_fav.setBackgroundResource(R.drawable.fav_unslct2x);
				rb_fav.setTextColor(getResources().getColor(R.color.ewallet_header_color_unselect));
			}
			break;
		case 2:
			if (isHighlight) {
				rb_exp.setBackgroundResource(R.drawable.expired_selected2x);
				rb_exp.setTextColor(getResources().getColor(R.color.ewallet_header_color_select));
			} else {
				rb_exp.setBackgroundResource(R.drawable.expired_unslct2x);
				rb_exp.setTextColor(getResources().getColor(R.color.ewallet_header_color_unselect));
			}
			break;
		}
	}

	// voucher state: 0 = available, 1 = favourite, 2 = expired
	private void refreshVoucherList(int pager_id) {
		availableList.clear();
		voucherExtraInfoAvailableList.clear();

		favList.clear();
		voucherExtraInfoFavList.clear();

		expiredList.clear();
		voucherExtraInfoExpiredList.clear();

		// rebuild the tab lists from voucherList
		if (voucherList != null) {

			for (int i = 0; i < voucherList.size(); i++) {

				// A voucher in state 2 whose timer has not run out and whose status is not
				// EXPIRED, COLLECTED or USED is moved back to state 0 and shown code side up; e.g.
				// a Voucher in state 2 with status ACTIVE and a future end time becomes state 0,
				// flipped to BACK.
				if (voucherList.get(i).getState() == 2
						&& voucherList.get(i) instanceof Voucher) {
					try {
						if (!getIsVoucherExpired(voucherExtraInfoList.get(i))) {
							if (!voucherList.get(i).getStatus()
									.equalsIgnoreCase("EXPIRED")
									&& !voucherList.get(i).getStatus()
											.equalsIgnoreCase("COLLECTED")
									&& !voucherList.get(i).getStatus()
											.equalsIgnoreCase("USED")) {
								voucherList.get(i).setState(0);
								voucherExtraInfoList.get(i).m_isShowVoucherCode = true;
								voucherExtraInfoList.get(i).setCardFlipStatus(
										CardFlipStatus.BACK);
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				// Any voucher not in state 2, including one just revived above, gets state 1 if
				// its number is in the favourite store, otherwise state 0, with the star set to
				// match.
				if (voucherList.get(i).getState() != 2) {
					if (isVoucherSetAsFav(getActivity(), voucherList.get(i)
							.getVoucherNumber())) {
						voucherList.get(i).setState(1);
						voucherExtraInfoList.get(i).setStar(true);
					} else {
						voucherList.get(i).setState(0);
						voucherExtraInfoList.get(i).setStar(false);

					}
				}

				if (voucherList.get(i).getState() == 0) {
					System.out.println("robin: " + voucherList.get(i).toString());
					// A COLLECTED voucher in state 0 is listed under expired instead.
					if (voucherList.get(i).getStatus().equalsIgnoreCase("COLLECTED")) {
						expiredList.add(voucherList.get(i));
						voucherExtraInfoExpiredList.add(voucherExtraInfoList.get(i));
					} else if (!voucherList.get(i).getStatus()
							.equalsIgnoreCase("CANCELLED")) {
						availableList.add(voucherList.get(i));
						voucherExtraInfoAvailableList.add(voucherExtraInfoList
								.get(i));
					}
				} else if (voucherList.get(i).getState() == 1) {
					availableList.add(voucherList.get(i));
					voucherExtraInfoAvailableList.add(voucherExtraInfoList.get(i));
					favList.add(voucherList.get(i));
					voucherExtraInfoFavList.add(voucherExtraInfoList.get(i));
				} else if (voucherList.get(i).getState() == 2) {// expired
					expiredList.add(voucherList.get(i));
					// Expired cards are always reset to show their front.
					voucherExtraInfoList.get(i).setCardFlipStatus(
							CardFlipStatus.FRONT);
					try {
						voucherExtraInfoExpiredList.add(voucherExtraInfoList.get(i));
					} catch (java.lang.IndexOutOfBoundsException e) {

					} catch (Exception e) {
					}
				}
			}
		}
		// Pushes the rebuilt lists into the views, then tells each adapter which tab is current.
		listView1.updateVoucherList(availableList);
		listView2.updateVoucherList(favList);
		listView3.updateVoucherList(expiredList);
		listView1.updateAdapter(pager_id);
		listView2.updateAdapter(pager_id);
		listView3.updateAdapter(pager_id);
	}

	/**
	 * Counts as expired when the end time, moved forward by 1800000 through
	 * addMillisecondsToDateString, minus now, has a negative sum of elements 1 and 2 of the
	 * difference array. An empty or null end time never counts as expired.
	 */
	private boolean getIsVoucherExpired(CardExtraInfo infoItem) {
		boolean isExpired = false;
		String validTimerEnd = infoItem.validTimerEnd;

		if (!Util.isEmptyOrNull(validTimerEnd)) {
			String expireSoonDate = DateTimeUtil.addMillisecondsToDateString(
					validTimerEnd, 1800000L);
			int[] dateDiffArr = DateTimeUtil.getDateDiffInArray(
					expireSoonDate, DateTimeUtil.getNow());

			if (dateDiffArr[1] + dateDiffArr[2] < 0) {
				isExpired = true;
			}
		} else {
			isExpired = false;
		}

		return isExpired;
	}

	/**
	 * Looks the voucher code up in the favourite store and returns true on the first matching
	 * entry; an empty store, a missing array key or unparsable JSON all give false.
	 */
	public static boolean isVoucherSetAsFav(Context context,
			String voucherCode) {
		String saveStr = CapitastarConfig.getPrefString(context,
				"mwallet_fav_voucher",
				"MwalletFavouriteVoucher");
		try {
			JSONObject jsonObject;
			if (!saveStr.equals("")) {
				jsonObject = new JSONObject(saveStr);
			} else {
				jsonObject = new JSONObject();
			}

			if (jsonObject.has(mwallet_main_key)) {
				// getString works whether the entry was stored as a JSON string or as an array,
				// since both are parsed again here.
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString(mwallet_main_key));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonSubObj = jsonArray.getJSONObject(i);
					if (jsonSubObj.get(mwallet_voucherCode_key).equals(
							voucherCode)) {
						return true;
					}
				}

				return false;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * @param(setAsFav = true -> add a favourite, setAsFav = false -> remove a
	 * favourite)
	 */

	public static void setVoucherAsFav(Context context, String voucherCode,
			boolean setAsFav) {
		String saveStr = CapitastarConfig.getPrefString(context,
				"mwallet_fav_voucher",
				"MwalletFavouriteVoucher");
		JSONObject jsonObject = null;
		try {
			boolean isContain = false;

			if (!saveStr.equals("")) {
				jsonObject = new JSONObject(saveStr);
			} else {
				jsonObject = new JSONObject();
			}

			if (!jsonObject.has(mwallet_main_key)) {
				// A new store starts with an empty array, stored as its string form.
				jsonObject.put(mwallet_main_key, new JSONArray().toString());
			}

			JSONArray jsonArray = new JSONArray(
					jsonObject.getString(mwallet_main_key));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSubObj = jsonArray.getJSONObject(i);
				if (jsonSubObj.get(mwallet_voucherCode_key)
						.equals(voucherCode)) {
					if (!setAsFav) {
						jsonArray = remove(i, jsonArray);
					}
					isContain = true;
					break;
				}
			}

			if (!isContain && setAsFav) {
				JSONObject jsonSubObj = new JSONObject();
				jsonSubObj.put(mwallet_voucherCode_key, voucherCode);
				// New favourites start with an empty date.
				jsonSubObj.put(mwallet_voucherRedeemDate_key, "");
				jsonArray.put(jsonSubObj);
			}
			// Stores the array as a JSON array, which isVoucherSetAsFav also accepts because it
			// re-parses the string form.
			jsonObject.put(mwallet_main_key, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.L(jsonObject.toString());
		CapitastarConfig.setPrefString(context,
				"mwallet_fav_voucher",
				jsonObject.toString(),
				"MwalletFavouriteVoucher");

	}

	/**
	 * JSONArray here has no remove, so the array is rebuilt without entry idx; idx counts only
	 * object entries, because asList drops anything else.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
		final List<JSONObject> objs = asList(from);
		objs.remove(idx);

		final JSONArray ja = new JSONArray();
		for (final JSONObject obj : objs) {
			ja.put(obj);
		}

		return ja;
	}

	/**
	 * Copies the array's JSONObject entries in order, skipping any entry that is not an object, so
	 * the result can be shorter than the array.
	 */
	public static List<JSONObject> asList(final JSONArray ja) {
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) {
			final JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				result.add(obj);
			}
		}
		return result;
	}

}
