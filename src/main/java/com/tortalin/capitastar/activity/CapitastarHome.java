/*
 * Home screen fragment that loads a list of highlight offers as JSON in a background task, shows
 * them in a grid, and opens a full-screen detail dialog when a grid item is tapped. onCreateView
 * sets up the image loader and views, shows the welcome dialog once, and starts the fetch when a
 * network is available. onPostExecute stores the result in `highlight` and builds the grid
 * adapter, and showOfferDialog later reads that same list by grid position. onStop cancels an
 * unfinished fetch and onResume restarts a cancelled one. Logged-in users get shortcut tabs to
 * stars, receipt scanning and cards, while others get the country switch instead.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.GridAdapter;
import com.tortalin.android.api.json.JsonConst;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.image.HighlightsImageLoader;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class CapitastarHome extends BaseFragment implements View.OnClickListener {
	/**
	 * One map per offer, read with the keys "image_url", "mall_name", "title", "description" and
	 * JsonConst.date; a grid position indexes this list directly. It is assigned only when a fetch
	 * succeeds.
	 */
	ArrayList<HashMap<String, String>> highlight;
	GridView gridview;
	/**
	 * The current or last fetch; onStop and onResume check its status to cancel it and start it
	 * again.
	 */
	JsonGetHighlights highlightAsyncTask;
	/**
	 * Replaced with a new Dialog on every grid tap.
	 */
	private Dialog dialog;
	TextView dialog_mall;
	TextView dialog_date;
	TextView dialog_title;
	TextView dialog_description;
	ImageView dialog_image;
	ProgressBar loadingbar;
	ProgressBar pageLoadingBar;

	GridAdapter grid;

	private Dialog welcome_dialog;

	private HighlightsImageLoader imageLoader;

	private TextView countrySelectedTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_home, container, false);
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_highlights));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_capitastar), "fonts/LunaITC-Bold.ttf");

		// The same placeholder covers both loading and empty URIs; resetViewBeforeLoading clears a
		// recycled view so an earlier image is not shown while the new one loads.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.promo_placeholder)
				.showImageForEmptyUri(R.drawable.promo_placeholder)
				.cacheInMemory(true).resetViewBeforeLoading(true).build();

		// Five download threads and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).threadPoolSize(5).discCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOptions).writeDebugLogs().build();

		imageLoader = HighlightsImageLoader.getInstance_2();
		imageLoader.init(config);
		// Must run before the offline branch below, which hides pageLoadingBar, a view that initUI
		// looks up.
		initUI(view);

		// Take action depending on if user indicates first init or not
		SharedPreferences pref = getActivity().getSharedPreferences("WelcomeDialog", Activity.MODE_PRIVATE);
		boolean firstInit = pref.getBoolean("firstInit", true);

		// isShow starts as true and is set to false only when a country selection completes, so on
		// first run the welcome dialog waits until a country has been picked in this process.
		if (firstInit && !CountrySelectionDialogFragment.isShow) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Any fragment already under the "dialog" tag is removed first; the country picker
			// uses the same tag.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			WelcomeDialog fm = new WelcomeDialog();
			fm.show(ft, "dialog");
			// The flag is cleared as soon as the dialog is shown, so later creations skip it even
			// if the user closes it at once.
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("WelcomeDialog", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("firstInit", false);
			editor.commit();
		}

		// The highlights are fetched here, and again in onResume if onStop cancelled the fetch.
		// When offline, a persistent message is shown and nothing retries on this view.
		if (NetworkManager.isConnected(getActivity())) {
			highlightAsyncTask = new JsonGetHighlights();
			highlightAsyncTask.execute(CapitastarConst.URL_highlights);
		} else {
			AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup) view);
			pageLoadingBar.setVisibility(ProgressBar.INVISIBLE);
		}

		// Assigned after the fetch starts, yet it is set in time because onPostExecute runs on the
		// main thread only after onCreateView has returned.
		gridview = (GridView) view.findViewById(R.id.gridView1);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showOfferDialog(position);
			}
		});

		setHasOptionsMenu(true);
		return view;
	}

	private void initUI(View view) {
		loadingbar = (ProgressBar) view.findViewById(R.id.lb_home);
		pageLoadingBar = (ProgressBar) view.findViewById(R.id.pb_home);
		// Stays visible until onPostExecute hides it, or the offline branch does.
		pageLoadingBar.setVisibility(ProgressBar.VISIBLE);

		countrySelectedTextView = (TextView) view.findViewById(R.id.textViewCountrySelected);
		countrySelectedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/* show multiple selection dialog on country switch */
				CountrySelectionDialogFragment dialogFragment = new CountrySelectionDialogFragment();
				dialogFragment.show(getFragmentManager().beginTransaction(), "dialog");
			}
		});
		// The label reflects the global CAPITA_STORE as it is when the view is built.
		updateCountrySelectedTextView(CapitastarConst.CAPITA_STORE);

		if (CapitastarConfig.loginCheck(getActivity())) {
			view.findViewById(R.id.switch_country_layout).setVisibility(View.GONE);
			view.findViewById(R.id.fast_access_tab).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.switch_country_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.fast_access_tab).setVisibility(View.GONE);
		}

		View myStar = view.findViewById(R.id.llMyStar);
		View scanReceipt = view.findViewById(R.id.llScanReceipt);
		View myCard = view.findViewById(R.id.llMyCards);

		// All three tabs share this fragment's onClick, which branches on the view id.
		myStar.setOnClickListener(this);
		scanReceipt.setOnClickListener(this);
		myCard.setOnClickListener(this);

		myCard.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Maps each store to its label; any value not listed falls back to the Singapore label.
	 */
	protected void updateCountrySelectedTextView(CapitastarConst.CapitaStoreEnum country) {
		String countryText = "";
		switch (country) {
			case SINGAPORE:
				countryText = getString(R.string.c_singapore);
				break;
			case CHINA:
				countryText = getString(R.string.c_china);
				break;
			case JAPAN:
				countryText = getString(R.string.c_japan);
				break;
			default:
				countryText = getString(R.string.c_singapore);
				break;
		}
		countrySelectedTextView.setText(countryText);
	}

	/**
	 * Must be called after setContentView on the dialog, because the views are looked up in that
	 * content.
	 */
	private void initUIDialog(Dialog view) {
		dialog_image = (ImageView) view.findViewById(R.id.iv_dialog_home);
		dialog_mall = (TextView) view.findViewById(R.id.tv_dialog_mall);
		dialog_date = (TextView) view.findViewById(R.id.tv_dialog_date);
		dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		dialog_description = (TextView) view.findViewById(R.id.tv_dialog_description);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
		// A task that was never started (offline) is null and is not restarted here.
		if (highlightAsyncTask != null && highlightAsyncTask.isCancelled()) {
			highlightAsyncTask = new JsonGetHighlights();
			highlightAsyncTask.execute(CapitastarConst.URL_highlights);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled task never reaches onPostExecute, so onResume starts it again.
		if (highlightAsyncTask != null && highlightAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			highlightAsyncTask.cancel(true);
		}
	}

	/**
	 * Registers crash reporting with automatic upload; called on every resume.
	 */
	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	private void showOfferDialog(int position) {
		dialog = new Dialog(getActivity(), R.style.FullHeightDialog);

		// The offer fields are filled in only when the list has entries.
		if (!highlight.isEmpty()) {
			dialog.setContentView(R.layout.android_dialog_home);

			initUIDialog(dialog);

			// An image is requested only for a non-null, non-empty URL; otherwise the layout's own
			// image stays.
			if (highlight.get(position).get("image_url") != null && !highlight.get(position).get("image_url").equals("")) {
				HighlightsImageLoader.getInstance_2().displayImage(highlight.get(position).get("image_url"), dialog_image);
			}
			dialog_mall.setText(highlight.get(position).get("mall_name"));

			// For the Japan store the date goes through DateTimeUtil; for the others the raw
			// string follows the header and a space.
			if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
				dialog_date.setText(getString(R.string.welcomedialog_date_header) + " "
						+ DateTimeUtil.parse_date_jap_highlight(highlight.get(position).get(JsonConst.date)));
			} else {
				dialog_date.setText(getString(R.string.welcomedialog_date_header) + " " + highlight.get(position).get(JsonConst.date));
			}

			dialog_title.setText(highlight.get(position).get("title"));
			dialog_description.setText(highlight.get(position).get("description"));
		}

		dialog.setCancelable(true);

		// Copies the current window attributes so that only width and height change, both to fill
		// the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_information, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Reopens the welcome dialog with the same remove-by-tag step as onCreateView and logs
			// an analytics event.
			case R.id.action_info:

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				WelcomeDialog fm = new WelcomeDialog();
				fm.show(ft, "dialog");
				FlurryAgent.logEvent("Go to my information screen");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Stars and receipt scanning set a fragment here; cards starts a separate activity, so
		// fragment stays null and no transaction runs.
		Fragment fragment = null;

		if (v.getId() == R.id.llMyStar) {
			fragment = new MyStars();
		} else if (v.getId() == R.id.llScanReceipt) {
			fragment = new ScanReceipt();
		} else if (v.getId() == R.id.llMyCards) {

			Intent intent = new Intent(getActivity(), MyCardsScreen.class);
			startActivity(intent);
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			if (v.getId() == R.id.llScanReceipt) {
				// Only the receipt screen gets a tag and a back-stack name, so it can be found or
				// popped by "ScanReceiptFragment".
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "ScanReceiptFragment").addToBackStack("ScanReceiptFragment")
						.commit();
			} else {

				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
			}
		}
	}

	/**
	 * doInBackground yields either the offer list or the Exception it caught, and onPostExecute
	 * branches on which type it got.
	 */
	private class JsonGetHighlights extends AsyncTask<String, Void, Object> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				JsonRequest jsonRequest = new JsonRequest();
				return jsonRequest.jsonHighlights(params[0], getActivity());
			} catch (Exception e) {
				// Returned rather than thrown so the message can be shown on the main thread.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Hidden on both success and failure.
			pageLoadingBar.setVisibility(ProgressBar.INVISIBLE);
			if (result instanceof Exception) {
				// The fragment may be detached by now; a Crouton needs an activity.
				if (getActivity() != null) {

					Exception e = (Exception) result;
					// A message is appended to the error header; with no message a generic
					// connection error is shown.
					if (e.getMessage() != null) {
						Crouton.makeText(getActivity(), getString(R.string.error_header) + e.getMessage(), Style.ALERT).show();
					} else {
						Crouton.makeText(getActivity(), getString(R.string.error_internetconnection), Style.ALERT).show();
					}
				}
			} else if (result instanceof ArrayList<?>) {
				highlight = (ArrayList<HashMap<String, String>>) result;
				grid = new GridAdapter(getActivity(), R.layout.android_grid_item, highlight);
				gridview.setAdapter(grid);
			}
		}
	}
}
