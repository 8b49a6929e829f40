/*
 * Shows the member's beacon promotions in a list and opens a tapped promotion's URL in a
 * ShowWebView. The adapter, list view, empty label and loading dialog are static. This lets the
 * static checkBeaconPromoMember task and HandlerClass refresh the views made by the most recent
 * onCreateView through resetBeaconPromo. onCreateView and onResume both send users who fail the
 * login check to LoginMain. Otherwise, creation handles push arguments, and resume either reuses
 * Capitastar.beaconPromo or fetches from the server. Resume and pause report this screen's
 * visibility to CapitastarApplication, which BeaconPromoDialogFragment reads to choose its
 * buttons.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.BeaconPromoAdapter;
import com.tortalin.android.api.HTTPHandler;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.beacon.BeaconObj;
import com.tortalin.android.beacon.BeaconPromo;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.application.CapitastarApplication;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeaconPromoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View view;
	/**
	 * Static so the static task and handler can reach the views built by the last onCreateView; a
	 * newer instance overwrites them.
	 */
	private static Context context;
	private static BeaconPromoAdapter arrayAdapter;
	private static ListView offers_list ;
	/**
	 * Replaced on every onCreateView; a message whose data holds updateBeacon triggers a reload.
	 */
	public static HandlerClass _handler;
	private String[] offerStringArray;
	EditText searchbar;
	private static ProgressDialog loadingDialog;
	/**
	 * Lets overlapping tasks share one progress dialog: a second show request while it is up
	 * creates no extra dialog.
	 */
	private static boolean dialogIsShown = false;
	private static TextView beacon_empty;
	ArrayList<HashMap<String, String>> offer;
	ArrayList<BeaconObj> beacon_list;
	ProgressBar pageLoadingBar;

	// Layout started;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.android_list_beacon, container, false);
		context = getActivity();
		_handler = new HandlerClass(context);
		beacon_list = new ArrayList<BeaconObj>();

		// initUI must run before any load, because fetch results are written into offers_list and
		// beacon_empty.
		initUI(view);

		if (CapitastarConfig.loginCheck(getActivity())){

			if(NetworkManager.isConnected(getActivity())){
				// Push arguments are acted on only while online; offline shows a persistent
				// network message instead.
				getFragmentArguments();
			}else{
				AlertUtil.persistCrouton(getActivity(),getActivity().getResources().getString(R.string.networkMessage),(ViewGroup)view);
			}

		}else{
			// Not logged in: this screen is replaced by the login screen without adding a
			// back-stack entry.
			Bundle bundle = new Bundle();
			bundle.putInt("from_class", 1);
			Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();

			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}

		FlurryAgent.logEvent("Go to member benefits screen");

		Capitastar
				.changeActionBarTitle(getActivity(),
						getResources()
								.getString(R.string.menu_beacon_promo),
						"fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(), getResources()
				.getString(R.string.menu_benefit));

		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		return view;
	}
	
	@Override
	public void onResume() {
		// After the superclass resume, the screen is marked visible so BeaconPromoDialogFragment
		// shows only OK while this list is up.
		super.onResume();

		//registering that fragment of beacon promo is active
		CapitastarApplication.beaconFragmentResumed();

		checkForCrashes();

		if (CapitastarConfig.loginCheck(getActivity())){

			if(NetworkManager.isConnected(getActivity())){
				Capitastar.verifyBluetooth(getActivity());

				// A cached promo list with entries is shown at once; an empty one starts a server
				// fetch instead.
				if(Capitastar.beaconPromo.isEmpty()){
					resetBeaconPromo(getActivity());
				}else{
					arrayAdapter = new BeaconPromoAdapter(getActivity(), R.layout.android_beacon_item, Capitastar.beaconPromo);
					arrayAdapter.notifyDataSetChanged();
					offers_list.setAdapter(arrayAdapter);
				}


			}else{
				AlertUtil.persistCrouton(getActivity(),getActivity().getResources().getString(R.string.networkMessage),(ViewGroup)view);
			}

		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("from_class", 1);
			Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();

			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}

	}

	/**
	 * Clears the visibility flag set in onResume, so promo dialogs shown from other screens offer
	 * View and Dismiss.
	 */
	@Override
	public void onPause() {
		super.onPause();

		//registering that fragment of beacon promo is not active
		CapitastarApplication.beaconFragmentPaused();
	}

	/**
	 * Handles arguments from BeaconPromoDialogFragment's View button: updateBeacon forces a
	 * reload, and a push URL opens a ShowWebView on top of this list.
	 */
	private void getFragmentArguments() {
		if(getArguments()!=null){
			if(getArguments().containsKey("updateBeacon")){
				resetBeaconPromo(getActivity());
			}

			if(getArguments().containsKey(BeaconPromoDialogFragment.keyPushWebview)){
				if (StringUtil.checkStringForNullEmpty(getArguments().getString(BeaconPromoDialogFragment.keyPushWebview))){
					String title="";
					if (getArguments().containsKey(BeaconPromoDialogFragment.keyPushWebviewTitle))
						title = getArguments().getString(BeaconPromoDialogFragment.keyPushWebviewTitle) ;

					Bundle bundle = new Bundle();
					bundle.putString("url", getArguments().getString(BeaconPromoDialogFragment.keyPushWebview));
					// The URL is removed once used, so recreating this view, for example when
					// returning from the web view, does not open the page again.
					getArguments().remove(BeaconPromoDialogFragment.keyPushWebview);
					// Falls back to the promo menu title when no title was passed or it fails the
					// string check.
					if (StringUtil.checkStringForNullEmpty(title))
						bundle.putString("actionbar_title", title);
					else
						bundle.putString("actionbar_title", getString(R.string.menu_beacon_promo));
					bundle.putString("from", "Offers");

					Fragment fragment = new ShowWebView();
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = getFragmentManager();

					// Replace whatever is in the fragment container view with this fragment,
					// and add the transaction to the back stack so the user can navigate back
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment)
							.addToBackStack(null).commit();
				}
			}
		}

	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(),
				CapitastarConst.hockeyAppId,
				new CrashManagerListener() {
					@Override
					public boolean shouldAutoUploadCrashes() {
						return true;
					}
				});
	}

	
	private void initUI(View view){
		pageLoadingBar = (ProgressBar)view.findViewById(R.id.pb_offers);
		pageLoadingBar.setVisibility(ProgressBar.INVISIBLE);

		offers_list = (ListView)view.findViewById(R.id.lv_list_offers);

		LayoutInflater inflater =
				(LayoutInflater)getActivity().getLayoutInflater();
		ViewGroup header = (ViewGroup)inflater.inflate(
				R.layout.android_offers_header, offers_list, false);
		// The header is not selectable but still takes list position 0, shifting every promotion
		// down by one; onItemClick undoes this.
		offers_list.addHeaderView(header, null, false);
		offers_list.setOnItemClickListener(this);

		beacon_empty = (TextView) view.findViewById(R.id.tv_empty);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has one header row
		int position_index = position-1;
		// Tapping the first promotion gives position 1, which becomes adapter index 0. The adapter
		// is the static one last set by onResume or the fetch task.
		String web_url = ((BeaconPromo) arrayAdapter.getItem(position_index))
				.getWeb_url();

		// Promotions without a URL ignore the tap.
		if (web_url == null || web_url.equals(""))
		      return;
		
		Bundle bundle = new Bundle();
    bundle.putString("url", web_url);
    bundle.putString("actionbar_title", ((BeaconPromo) arrayAdapter.getItem(position_index))
					.getTitle());
    bundle.putString("from", "Offers");

    Fragment fragment = new ShowWebView();
    fragment.setArguments(bundle);
    FragmentManager fragmentManager = getFragmentManager();

    		 		// Replace whatever is in the fragment container view with this fragment,
    		      // and add the transaction to the back stack so the user can navigate back
							fragmentManager.beginTransaction()
									.replace(R.id.content_frame, fragment)
									.addToBackStack(null).commit();
			  }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The result of checkDevMode chooses which of the two menu resources is inflated.
		if (CapitastarConst.checkDevMode(2, CapitastarConst.ENVIRON_FLAG))
			inflater.inflate(R.menu.beaconpromo_clear_menu, menu);
		else
			inflater.inflate(R.menu.beaconpromo_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_settings:
				showBeaconPromoMonitoringDialog("");
				return true;
			case R.id.action_clear:
				// The server-side clear runs off the UI thread and reloads the list when it ends
				// without an exception.
				new checkBeaconPromoClear().execute();
				return true;
			case R.id.action_clear_cache:
				//clear beacon temp cache
				CapitastarConfig.clearBeacons(getActivity(), "beacon_nearest");
				Capitastar.beaconTempCache.clear();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Starts a fetch only while CapitastarApplication reports the activity visible, so reload
	 * requests from the handler while in the background are dropped.
	 */
	public static void resetBeaconPromo(Context context){
		//checking if the activity is visible
		if (CapitastarApplication.isActivityVisible())
			new checkBeaconPromoMember(context).execute();
	}

	/**
	 * Posts the device id and member number to the clear endpoint. The response is not read, and
	 * any run without an exception counts as success.
	 */
	private class checkBeaconPromoClear extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkDialogStatus(getActivity(), true);
		}

		@Override
		protected Object doInBackground(Void... params) {
			
			try {
				List<NameValuePair> params_loc = new ArrayList<NameValuePair>();
				params_loc.add(new BasicNameValuePair("buuukid", DeviceUtil
						.getDeviceId(getActivity())));
				params_loc.add(new BasicNameValuePair("mid",
						CapitastarConfig.getMemberNo(getActivity())));

				HTTPHandler.HTTPRequest(getActivity(),
						CapitastarConst.URL_beaconpromo_clear, params_loc);

			} catch (Exception e) {
				checkDialogStatus(getActivity(), false);
				// The exception is returned as the result so onPostExecute can tell failure from
				// success, which is null.
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object msg) {
			super.onPostExecute(msg);

			// If there's an exception instance, an error occured.
			if (msg instanceof Exception) {
				
				// An error without a message shows no alert; the loading dialog is still dismissed
				// below.
				if(((Throwable) msg).getMessage()!=null)
					Crouton.makeText(getActivity(),
							getString(R.string.error_header)
									+ ((Throwable) msg).getMessage(),
							Style.ALERT).show();
				
			}else{
				// Success reloads the promo list from the server.
				resetBeaconPromo(getActivity());
			}
			
			checkDialogStatus(getActivity(), false);
		}
	}
	

	/**
	 * Static so resetBeaconPromo can start it without a fragment instance. It fetches promos
	 * through JsonRequest and writes them into the static list views.
	 */
	public static class checkBeaconPromoMember extends AsyncTask<Void, Void, ArrayList<BeaconPromo>>{
		private Exception e;
		private String from;
		private Context context;
		
		public checkBeaconPromoMember (Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkDialogStatus(context, true);
		}

		@Override
		protected ArrayList<BeaconPromo> doInBackground(Void... params) {

			JsonRequest jsonRequest = new JsonRequest();
			LogUtil.L("BEACON API");
			ArrayList<BeaconPromo> member_treasure = null;
			try {

				member_treasure = jsonRequest.jsonGetBeaconMember(context);
			} catch (Exception e) {
				e.printStackTrace();
				// Kept rather than rethrown; onPostExecute checks it to choose between filling the
				// list and showing an alert.
				this.e = e;
			}

			return member_treasure;
		}

		@Override
		protected void onPostExecute(ArrayList<BeaconPromo> result) {
			super.onPostExecute(result);

			if (e == null) {
				// A null result without an exception leaves the current list as it was.
				if(result != null){
					arrayAdapter= new BeaconPromoAdapter(context, R.layout.android_beacon_item, result);
					arrayAdapter.notifyDataSetChanged();
					offers_list.setAdapter(arrayAdapter);
					// An empty list shows the beacon_empty text. Otherwise the label is hidden
					// with INVISIBLE, so it still keeps its space in the layout.
					if(result.isEmpty()){
						beacon_empty.setText(context.getString(R.string.beacon_empty));
						beacon_empty.setVisibility(View.VISIBLE);
					}else{
						beacon_empty.setVisibility(View.INVISIBLE);
					}
				}
				
			} else if (e instanceof Exception) {
				
				// The context is cast to Activity for Crouton, so this task must be built with an
				// Activity.
				Crouton.makeText((Activity) context,
						context.getString(R.string.error_header) + " " + e.getMessage(),
						Style.ALERT).show();
				
			}

			// Reached on both the success and the error path.
			checkDialogStatus(context, false);

		}

	}

	//Dialog
	private void showBeaconPromoMonitoringDialog(String title) {
		Log.d("show ad", "show ad");

		// Any earlier treasuredialog fragment is removed first, so only one monitoring dialog
		// exists. commitAllowingStateLoss lets this commit go through even after the activity's
		// state has been saved.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(
				"treasuredialog");

		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		BeaconPromoMonitoringDialogFragment newFragment = new BeaconPromoMonitoringDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);

		newFragment.setArguments(args);

		ft.add(newFragment, "treasuredialog");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * If show is true and no dialog is up, one is created and shown; if one is already up, nothing
	 * happens. If show is false, the dialog is dismissed and the flag cleared. For example, when
	 * two fetches overlap, one dialog appears and the first task to finish dismisses it for both.
	 */
	private static void checkDialogStatus(Context context, boolean show){
		if(!dialogIsShown & show){
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setCancelable(true);
			loadingDialog.setTitle("");
			loadingDialog.setMessage(context.getString(R.string.loading));
			loadingDialog.show();
			dialogIsShown = true;
		}else if(dialogIsShown & !show){
			loadingDialog.dismiss();
			dialogIsShown = false;
		}else if(!show){
			loadingDialog.dismiss();
			dialogIsShown = false;
		}
	}
	
	/**
	 * Made in onCreateView on the main thread, so it handles messages there, and resetBeaconPromo
	 * can start its AsyncTask from it. It reloads promos for the context it was given when a
	 * message's data has an updateBeacon key.
	 */
	public static class HandlerClass extends Handler {
		private final Context mContext;
		
		public HandlerClass(Context context) {
			mContext = context;
		}

		public void handleMessage(Message msg) {

		      if (msg.getData().containsKey("updateBeacon")) {

		    	  if(msg.getData().containsKey("updateBeacon")){
						resetBeaconPromo(mContext);
					}
		      }
		    }
	}

}
