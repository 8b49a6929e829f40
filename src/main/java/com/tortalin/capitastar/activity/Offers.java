/*
 * Builds the member-benefits menu. The first entry is shown from the start, while the beacon,
 * e-bid, e-wallet and e-catalogue entries start hidden. initList fills a master list and a display
 * list from two parallel string arrays, and initUI binds the display list to an adapter below a
 * non-selectable header. On each resume a logged-in, online user triggers checkOffersStatus. Its
 * results are written into the master list by the show* methods, then updateOfferArrayList
 * rebuilds the display list before the adapter is notified. Taps are routed by matching the tapped
 * row's title against the string array.
 */
package com.tortalin.capitastar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.OffersAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.Util;
import com.tortalin.capitastar.application.BenefitStartup;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class Offers extends BaseFragment implements AdapterView.OnItemClickListener {

	ListView offers_list;
	/**
	 * Master list with one map per offer_array entry in array order, so positions line up with the
	 * *_index constants the show* methods use.
	 */
	ArrayList<HashMap<String, String>> offers_arraylist;
	/**
	 * Filtered subset the adapter shows; the adapter holds this same list object, so it is cleared
	 * and refilled in place, never replaced.
	 */
	ArrayList<HashMap<String, String>> offers_arrayDisplaylist;

	/**
	 * Read in parallel with offers_list_title: initList indexes offers_img by the title index, so
	 * offers_img must be at least as long as offer_array.
	 */
	String[] offers_list_title;
	String[] offers_list_imgRes;
	OffersAdapter arrayAdapter;

	ArrayList<HashMap<String, String>> offer;
	ProgressBar pageLoadingBar;
	String offer_id;

	private String[] offerStringArray;
	private View view;

	// list positions of the offer entries
	public static final int offer_index = 0;
	/**
	 * These positions must match the order of offer_array; each show* method checks the title at
	 * its index before changing hide_status or its text.
	 */
	public static final int beacon_index = 1;
	public static final int ebid_index = 2;
	public static final int ewallet_index = 3;
	public static final int ecat_index = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.android_list_offers, container, false);
		// Loaded before initList and initUI, both of which rely on these titles.
		offerStringArray = getResources().getStringArray(R.array.offer_array);

		// set ArrayList
		offers_arraylist = new ArrayList<HashMap<String, String>>();
		offers_arrayDisplaylist = new ArrayList<HashMap<String, String>>();

		// initList fills the display list that the adapter created in initUI shows.
		initList();
		initUI(view);

		FlurryAgent.logEvent("Go to member benefits screen");

		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(
				R.string.menu_benefit), "fonts/HelvLight-Regular.ttf");

		ActionBarFont.changeFont(getActivity(), getResources().getString(
				R.string.menu_benefit));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered again on every resume.
		checkForCrashes();

		// When not logged in, the fragment is replaced by LoginMain without a back-stack entry, so
		// Back does not return here.
		if (CapitastarConfig.loginCheck(getActivity())) {
			if (NetworkManager.isConnected(getActivity())) {
				// A fresh task is created each time because an AsyncTask instance can only be
				// executed once.
				new checkOffersStatus()
						.execute(CapitastarConst.URL_ebid_status);
			} else {
				// Offline: no status check runs, so the list keeps whatever entries it already
				// had, only the first one on a first load.
				AlertUtil.persistCrouton(
						getActivity(),
						getActivity().getResources().getString(
								R.string.networkMessage),
						(ViewGroup) view);
			}

		} else {
			Bundle args = new Bundle();
			args.putInt("from_class", 1);

			Fragment fragment = new LoginMain();
			fragment.setArguments(args);

			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
	}

	private void checkForCrashes() {
		// Returning true from shouldAutoUploadCrashes makes HockeyApp send stored crash reports
		// without prompting the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId,
				new CrashManagerListener() {
					public boolean shouldAutoUploadCrashes() {
						return true;
					}

				});
	}

	private void initUI(View view) {

		pageLoadingBar = (ProgressBar) view.findViewById(R.id.pb_offers);
		// Loading feedback comes from the ProgressDialog in checkOffersStatus, so this bar stays
		// hidden.
		pageLoadingBar.setVisibility(android.view.View.INVISIBLE);

		offers_list = (ListView) view.findViewById(R.id.lv_list_offers);

		// Adding Header View
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.android_offers_list_header, offers_list, false);
		// Passing false for isSelectable makes the header untappable, but it still occupies
		// position 0 and shifts every item by one.
		offers_list.addHeaderView(header, null, false);

		offers_list.setOnItemClickListener(this);

		arrayAdapter = new OffersAdapter(getActivity(),
				R.layout.android_offers_list_item, offers_arrayDisplaylist);
		arrayAdapter.setOfferStringArray(offerStringArray);

		offers_list.setAdapter(arrayAdapter);

	}

	public void initList() {

		offers_list_title = getResources().getStringArray(R.array.offer_array);
		offers_list_imgRes = getResources().getStringArray(R.array.offers_img);

		HashMap<String, String> offers_data;

		// Entries at positions 1 to 4 get hide_status and gone set to "1" and stay out of the
		// display list. For example, five titles give five maps in the master list but only map 0
		// in the display list.
		for (int i = 0; i < offers_list_title.length; i++) {
			offers_data = new HashMap<String, String>();
			offers_data.put("list_title",
					offers_list_title[i]);
			offers_data.put("list_icon",
					offers_list_imgRes[i]);

			// for beacon, ebid, ewallet, ecat
			if (i == 1 || i == 2 || i == 3 || i == 4) {
				offers_data.put("hide_status", "1");
				offers_data.put("gone", "1");
			} else { // for benefit
				offers_data.put("hide_status", "0");
				offers_data.put("gone", "0");

				// The same map object goes into both lists, so later puts through offers_arraylist
				// are visible through the display list too.
				offers_arrayDisplaylist.add(offers_data);
			}

			offers_arraylist.add(offers_data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Fragment fragment = null;

		// the list has a header view at position 0
		int pos = position - 1;

		// The target is picked by title rather than by pos because the display list is filtered.
		// For example, with only benefit and e-wallet visible, tapping the second row gives pos 1,
		// whose title matches offerStringArray[3].
		if (offers_arrayDisplaylist.get(pos)
				.get("list_title")
				.equals(offerStringArray[0])) {
			fragment = new MemberOffers();

		} else if (offers_arrayDisplaylist.get(pos)
				.get("list_title")
				.equals(offerStringArray[1])) {

			 // check BLE first
			 if (Capitastar.checkBLE(getActivity())) {
			 fragment = new BeaconPromoFragment();
			 } else {
			 AlertDialog.Builder noBLEdialog = new AlertDialog.Builder(
			 getActivity());
			 noBLEdialog
			 .setTitle(getString(R.string.beacon_no_BLE_title));
			 noBLEdialog
			 .setMessage(getString(R.string.beacon_no_BLE_message));
			 noBLEdialog.setPositiveButton(android.R.string.ok, null);
			 noBLEdialog.show();
			 }
		} else if (offers_arrayDisplaylist.get(pos)
				.get("list_title")
				.equals(offerStringArray[2])) {

			// Token and customer number are each encrypted, then URI-encoded and appended as the
			// mtk and mno query parameters, giving URL_EBID?mtk=...&mno=.... ShowWebView also
			// receives a title and the "from" marker.
			Bundle args = new Bundle();
			String mtk = CapitastarConfig.getToken(getActivity());
			String mno = CapitastarConfig.getCustomerNo(getActivity());

			mtk = Util.encryptWithCapitastarKey(mtk);
			mno = Util.encryptWithCapitastarKey(mno);

			String encrypted_web_url = String.format(
					"%s?mtk=%s&mno=%s", CapitastarConst.URL_EBID,
					Uri.encode(mtk), Uri.encode(mno));

			args.putString("url",
					encrypted_web_url);
			args.putString("actionbar_title",
					getResources().getString(R.string.menu_ebid));

			args.putString("from",
					"Offers");

			fragment = new ShowWebView();
			fragment.setArguments(args);

		} else if (offers_arrayDisplaylist.get(pos)
				.get("list_title")
				.equals(offerStringArray[3])) {
			fragment = new OffersEWallet();
			
		} else if (offers_arrayDisplaylist.get(pos)
				.get("list_title")
				.equals(offerStringArray[4])) {
			// Same URL scheme as the e-bid branch, built on URL_ECAT with the e-catalogue title.
			Bundle args = new Bundle();
			String mtk = CapitastarConfig.getToken(getActivity());
			String mno = CapitastarConfig.getCustomerNo(getActivity());
			
			mtk = Util.encryptWithCapitastarKey(mtk);
			mno = Util.encryptWithCapitastarKey(mno);
			
			String encrypted_web_url = String.format(
					"%s?mtk=%s&mno=%s", CapitastarConst.URL_ECAT,
					Uri.encode(mtk), Uri.encode(mno));

			args.putString("url",
					encrypted_web_url);
			args.putString("actionbar_title",
					getResources().getString(
							R.string.menu_ecatelogue));
			
			args.putString("from",
					"Offers");

			fragment = new ShowWebView();
			fragment.setArguments(args);
		}
		

		// fragment stays null when no title matched or BLE is missing; otherwise the transaction
		// is added to the back stack so Back returns to this list.
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(null).commit();
		}

	}

	/**
	 * The title guard protects only hide_status and the text, while gone is written regardless.
	 * updateOfferArrayList filters on gone alone, so an entry with setGone false stays listed even
	 * when hide_status is "1".
	 */
	private void showEbid(boolean showBoolean, String message, boolean setGone) {

		int indexAt = ebid_index;

		// update the ArrayList
		if (offers_arraylist.get(indexAt).get("list_title")
				.equals(offerStringArray[indexAt])) {

			if (showBoolean) {
				offers_arraylist.get(indexAt).put("hide_status", "0");
			} else {
				offers_arraylist.get(indexAt).put("hide_status", "1");
			}

			offers_arraylist.get(indexAt).put("ebid_text", message);
		}

		if (setGone) {
			offers_arraylist.get(indexAt).put("gone", "1");
		} else {
			offers_arraylist.get(indexAt).put("gone", "0");
		}
	}

	/**
	 * Same pattern as showEbid at ewallet_index, storing the text under "ewallet_text".
	 */
	private void showEwallet(boolean showBoolean, String message,
			boolean setGone) {

		int indexAt = ewallet_index;

		// update the ArrayList
		if (offers_arraylist.get(indexAt).get("list_title")
				.equals(offerStringArray[indexAt])) {

			if (showBoolean) {
				offers_arraylist.get(indexAt).put("hide_status", "0");
			} else {
				offers_arraylist.get(indexAt).put("hide_status", "1");
			}

			offers_arraylist.get(indexAt).put("ewallet_text", message);
		}

		if (setGone) {
			offers_arraylist.get(indexAt).put("gone", "1");
		} else {
			offers_arraylist.get(indexAt).put("gone", "0");
		}
	}

	/**
	 * Same pattern as showEbid at ecat_index, storing the text under "ecat_text".
	 */
	private void showE_Catelogue(boolean showBoolean, String message,
			boolean setGone) {

		int indexAt = ecat_index;

		// update the ArrayList
		if (offers_arraylist.get(indexAt).get("list_title")
				.equals(offerStringArray[indexAt])) {

			if (showBoolean) {
				offers_arraylist.get(indexAt).put("hide_status", "0");
			} else {
				offers_arraylist.get(indexAt).put("hide_status", "1");
			}

			offers_arraylist.get(indexAt).put("ecat_text", message);
		}

		if (setGone) {
			offers_arraylist.get(indexAt).put("gone", "1");
		} else {
			offers_arraylist.get(indexAt).put("gone", "0");
		}
	}

	/**
	 * Same pattern as showEbid at beacon_index, storing the text under "beacon_text".
	 */
	private void showBeacon(boolean showBoolean, String message,
			boolean setGone) {

		int indexAt = beacon_index;

		// update the ArrayList
		if (offers_arraylist.get(indexAt).get("list_title")
				.equals(offerStringArray[indexAt])) {

			if (showBoolean) {
				offers_arraylist.get(indexAt).put("hide_status", "0");
			} else {
				offers_arraylist.get(indexAt).put("hide_status", "1");
			}

			offers_arraylist.get(indexAt).put("beacon_text", message);
		}

		if (setGone) {
			offers_arraylist.get(indexAt).put("gone", "1");
		} else {
			offers_arraylist.get(indexAt).put("gone", "0");
		}
	}

	/**
	 * Rebuilt in master order, keeping maps whose gone is not "1". For example, if only e-bid was
	 * set to gone "0", the result is [benefit, e-bid].
	 */
	private void updateOfferArrayList() {
		offers_arrayDisplaylist.clear();

		for (int i = 0; i < offers_arraylist.size(); i++) {

			if (offers_arraylist.get(i).containsKey("gone")) {
				if (!offers_arraylist.get(i).get("gone").equals("1")) {
					offers_arrayDisplaylist.add(offers_arraylist.get(i));
				}
			}
		}
	}

	// fetches the ebid, e-catalogue, e-wallet and beacon status
	private class checkOffersStatus extends
			AsyncTask<String, Void, BenefitStartup> {

		/**
		 * Holds the exception from the background thread so onPostExecute, on the UI thread, can
		 * report it.
		 */
		private Exception e = null;
		ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is dismissed at the end of onPostExecute on both the success and the
			// error path.
			loadingDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
		}

		@Override
		protected BenefitStartup doInBackground(String... param) {

			JsonRequest jsonRequest = new JsonRequest();

			BenefitStartup startupStatus = null;
			try {

				// param[0] is the status URL passed to execute in onResume.
				startupStatus = jsonRequest.jsongetEbid(param[0], getActivity());

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the exception is recorded and null is returned.
				this.e = e;
			}

			return startupStatus;
		}

		@Override
		protected void onPostExecute(BenefitStartup result) {
			super.onPostExecute(result);

			// A null result without an exception leaves both lists and the adapter unchanged.
			if (e == null) {

				if (result != null) {

					// check if null in json
					if (result.getEbid() != null) {

						// Rule for each feature: a missing block sets gone; a status other than 1
						// sets gone. Status 1 keeps the entry listed, with the show flag true only
						// when now lies between the converted start and end times. For example,
						// status 1 with an end time already past gives showEbid(false, text,
						// false).
						if (result.getEbid().getStatus() == 1) {

							// if status = 1 only check datetime
							if (DateTimeUtil.checkDateInRange(
									DateTimeUtil.getNow(), DateTimeUtil
											.unixToAndroidTime(result.getEbid()
													.getStart_utime()),
									DateTimeUtil.unixToAndroidTime(result
											.getEbid().getEnd_utime()))) {

								// show ebid
								showEbid(true, result.getEbid().getText(),
										false);

							} else {

								// hide ebid
								showEbid(false, result.getEbid().getText(),
										false);
							}

						} else {

							// hide if status = 0
							showEbid(false, result.getEbid().getText(), true);

						}

					} else { // null, set gone

						showEbid(false, "", true);
					}

					// for e-catalogue
					if (result.getEcat() != null) {

						// Same rule as e-bid, applied to the e-catalogue block.
						if (result.getEcat().getStatus() == 1) {

							// for datetime
							if (DateTimeUtil.checkDateInRange(
									DateTimeUtil.getNow(), DateTimeUtil
											.unixToAndroidTime(result.getEcat()
													.getStart_utime()),
									DateTimeUtil.unixToAndroidTime(result
											.getEcat().getEnd_utime()))) {

								// show e-catalogue
								showE_Catelogue(true, result.getEcat().getText(), false);

							} else {

								// hide
								showE_Catelogue(false, result.getEcat().getText(), false);

							}

						} else {

							// hide if status = 0
							showE_Catelogue(false, result.getEcat().getText(), true);

						}

					} else {
						// null, set gone
						showE_Catelogue(false, "", true);
					}

					// for e-wallet
					if (result.getMwallet() != null) {

						// Same rule as e-bid, applied to the e-wallet block.
						if (result.getMwallet().getStatus() == 1) {

							// for datetime
							if (DateTimeUtil.checkDateInRange(
									DateTimeUtil.getNow(), DateTimeUtil
											.unixToAndroidTime(result
													.getMwallet()
													.getStart_utime()),
									DateTimeUtil.unixToAndroidTime(result
											.getMwallet().getEnd_utime()))) {

								// show EWallet
								showEwallet(true, result.getMwallet().getText(), false);

							} else {

								// hide
								showEwallet(false, result.getMwallet().getText(), false);

							}

						} else {

							// hide if status = 0
							showEwallet(false, result.getMwallet().getText(), true);

						}

					} else {
						// null, set gone
								showEwallet(false, "", true);
					}

					// for beacon
					if (result.getIbeacon() != null) {

						// Same rule as e-bid, applied to the beacon block.
						if (result.getIbeacon().getStatus() == 1) {

							// for datetime
							if (DateTimeUtil.checkDateInRange(
									DateTimeUtil.getNow(), DateTimeUtil
											.unixToAndroidTime(result
													.getIbeacon()
													.getStart_utime()),
									DateTimeUtil.unixToAndroidTime(result
											.getIbeacon().getEnd_utime()))) {

								// show beacon
								showBeacon(true, result.getIbeacon().getText(), false);

							} else {

								// hide
								showBeacon(false, result.getIbeacon().getText(), false);

							}

						} else {

							// hide if status = 0
								showBeacon(false, result.getIbeacon().getText(), true);

						}

					} else {
						// null, set gone
							showBeacon(false, "", true);
					}

					// The display list must be rebuilt before the notify, because the adapter
					// reads only offers_arrayDisplaylist.
					updateOfferArrayList();
					arrayAdapter.notifyDataSetChanged();

				}

			} else {
				if (e instanceof Exception) {
					// On error the exception message follows the error header in an alert crouton,
					// and the list keeps its previous entries.
					Crouton.makeText(
							getActivity(),
							getActivity().getString(R.string.error_header)
									+ " " + e.getMessage(), Style.ALERT)
							.show();
				}
			}
			// Runs whether or not the request failed, so the dialog never stays on screen after
			// the task ends.
			loadingDialog.dismiss();
		}
	}
}
