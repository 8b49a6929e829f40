/*
 * Shows the logged-in member's offers in a list, fetching them in the background on every resume.
 * The list has a non-clickable header row. onResume picks one of three paths: replace this screen
 * with LoginMain when the login check fails, show a persistent offline crouton, or start
 * JsonGetOffers. The task's onPostExecute binds the rows to the adapter. When the fragment's
 * arguments carry an offer_id and the static GcmIntentService.notification_alert flag is set, it
 * also simulates a click on the matching row. onItemClick reads and clears that same flag to
 * decide whether to undo the header offset, then opens CapitastarWebView for offers that have a
 * web_url.
 */
package com.tortalin.capitastar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.MemberOffersAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.location.LocationService;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.push.GcmIntentService;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

public class MemberOffers extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = MemberOffers.class.getSimpleName();

	/**
	 * Rows keyed by "id", "title", "mall_name" and "web_url". Replaced on each successful fetch;
	 * onItemClick indexes it directly, so indexes must match the adapter's rows.
	 */
	private ArrayList<HashMap<String, String>> offer;
	private MemberOffersAdapter arrayAdapter;

	private View view;
	private ProgressBar pageLoadingBar;

	private ListView offers_list;

	/**
	 * Copied from the "offer_id" argument only on the notification path, then parsed as an int.
	 */
	String offer_id;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Kept in a field so onResume can attach the offline crouton to this root.
		view = inflater.inflate(R.layout.activity_offers, container, false);
		initUI(view);
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_offer), "fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_offer));
		return view;
	}

	@Override 
	public void onResume() {
		super.onResume();

		// Registers crash reporting with automatic upload on every resume, not just once.
		checkForCrashes();

		LocationService.enableLocationSettings(getActivity()); 

		
		if(CapitastarConfig.loginCheck(getActivity())){
			if(NetworkManager.isConnected(getActivity())){
				new JsonGetOffers().execute(CapitastarConst.URL_offers);
			}else{
				// No request is made on this path, so the loading bar is hidden here rather than
				// in onPostExecute.
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage),(ViewGroup) view);
				pageLoadingBar.setVisibility(View.INVISIBLE);
			}
		}else{
			Bundle bundle = new Bundle();
			// MyCardsFragment passes 4 under the same key when it redirects to login.
			bundle.putInt("from_class",1);

			Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();
			// Not added to the back stack, unlike the web view transaction in onItemClick.
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}		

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
		offers_list = (ListView) view.findViewById(R.id.lv_offers);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// offers_list is passed only to supply layout params; attachToRoot is false because
		// addHeaderView attaches it.
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.android_offers_header, offers_list, false);

		// The header is not selectable but occupies list position 0, so offer index i sits at list
		// position i + 1; onItemClick subtracts 1 for normal taps.
		offers_list.addHeaderView(header, null, false);

		offers_list.setOnItemClickListener(this);

		pageLoadingBar = (ProgressBar) view.findViewById(R.id.pb_offers);
		// Stays visible until onPostExecute or the offline branch in onResume hides it.
		pageLoadingBar.setVisibility(View.VISIBLE);	
	}


	/**
	 * Returns either the fetched list or the caught exception as a plain Object, so onPostExecute
	 * can branch on the runtime type.
	 */
	private class JsonGetOffers extends AsyncTask<String, Void, Object>{

		@Override
		protected Object doInBackground(String... params) {
			Object obj = null;
			try {
				JsonRequest offerReq = new JsonRequest();
				// params[0] is the offers URL passed by onResume.
				obj = offerReq.jsonOffers(params[0], getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				obj = e;
			}
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if(result instanceof Exception){
				// getActivity can be null once the fragment is detached, so the crouton is shown
				// only while added.
				if(isAdded()){
					Crouton.makeText(getActivity(), getString(R.string.error_header)+((Exception)result).getMessage(), Style.ALERT).show();
				}
				pageLoadingBar.setVisibility(View.INVISIBLE);
			}else if(result instanceof ArrayList){
				// Unchecked cast: the list's elements are assumed to be string-to-string maps.
				offer = (ArrayList<HashMap<String, String>>) result;

				if(result != null){
					try{
						if(getActivity() != null){
							if(offer != null){
								arrayAdapter = new MemberOffersAdapter(getActivity(), R.layout.android_offers_item,
										offer);
								offers_list.setAdapter(arrayAdapter);
							}
						}	
					}catch(Exception e){
						ExceptionHandler.saveException(e, null);
					}

					// Opened from a push notification: jump to the offer it refers to
					if (getArguments() != null && getArguments().getString("offer_id") != null) {
						// The flag is static and set outside this class; it must still be true
						// here because onItemClick consumes it to skip the header offset.
						if(GcmIntentService.notification_alert){
                                        try{
                                            offer_id = getArguments().getString("offer_id");

                                            Log.d("offer_id", "offer_id : "+offer_id);
                                            // A non-numeric offer_id throws NumberFormatException,
                                            // which the catch below turns into a cleared flag and
                                            // an error crouton.
                                            int offer_int = Integer.parseInt(offer_id);

                                            // If no offer id matches, nothing is clicked; if
                                            // several match, the last one wins.
                                            int offer_position = -1;
                                            for (int i = 0; i < offer.size() ; i++) {
                                                // A missing or non-numeric "id" in any row also
                                                // throws, aborting the search into the same catch.
                                                if(Integer.parseInt(offer.get(i).get("id")) == offer_int){
                                                    offer_position = i;
                                                }
                                            }

                                            if(offer_position >= 0){
                                                // Example: offer_id "42" matching the third row
                                                // gives offer_position 2. Because the flag is still
                                                // set, onItemClick reads offer.get(2) with no header
                                                // shift.
                                                offers_list.performItemClick(offers_list, offer_position, offers_list.getItemIdAtPosition(offer_position));
                                            }else{
                                                // Clearing the flag when nothing matches keeps the
                                                // next real tap on the normal position - 1 path.
                                                GcmIntentService.notification_alert = false;
                                            }
                                        }catch(Exception e){
                                            GcmIntentService.notification_alert = false;
                                            if(isAdded()){
                                                try{
                                                    Crouton.makeText(getActivity(), getResources().getString(R.string.error_header)+e.getMessage(), Style.ALERT).show();
                                                }catch (Exception ex){

                                                }
                                            }
                                        }


						}
					}

					// The bar is hidden here only on the list branch; the exception branch hides
					// it separately above.
					pageLoadingBar.setVisibility(View.INVISIBLE);	
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int position_int;

		// Clicks triggered from a notification have no header offset
		if(GcmIntentService.notification_alert){
			position_int = position;
			GcmIntentService.notification_alert = false;
		}else{
			// Example: tapping the first offer reports position 1, because the header is 0, so
			// offer index 0 is read.
			position_int = position-1;
		}

		// Rows with a null or empty web_url are ignored; no navigation happens.
		if(offer.get(position_int).get("web_url") != null &&
				!offer.get(position_int).get("web_url").equals("")){
			Bundle bundle = new Bundle();
			bundle.putString("actionbar_title", getActivity().getResources().getString(R.string.menu_offer));
			bundle.putString("from", TAG);

			bundle.putString("title", offer.get(position_int).get("title"));
			bundle.putString("mall_name", offer.get(position_int).get("mall_name"));
			// The shared link comes from app config, not from the offer row.
			bundle.putString("url", CapitastarConfig.getShareLink(getActivity()));
			bundle.putString("web_url", offer.get(position_int).get("web_url"));

			Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);

			Fragment fragment = new CapitastarWebView();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();
			// Added to the back stack so Back returns to the list. commitAllowingStateLoss lets
			// this run even after state is saved, for example when the click is simulated from
			// onPostExecute.
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
		}




	}

}
