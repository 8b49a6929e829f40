/*
 * Shows a list screen whose content depends on the integer "type" argument. For 2 it downloads a
 * tenant's shops and lists them; for 3 and 4 it lists kiosk or carpark entries passed in the
 * arguments, and for 4 it also renders carpark rates as HTML. onCreateView reads the arguments,
 * picks the layout and sets the action bar title, then initUI binds the views and adapters.
 * onResume starts the inner AsyncTask for type 2, and its result replaces both the shop list and
 * its adapter. Tapping a shop row opens a detail fragment for that shop.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.SearchMallAdapter;
import com.tortalin.android.adapter.SearchShopAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.search.MallSubInterface;
import com.tortalin.android.search.ShopObj;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.KeyboardUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

public class SearchListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Static, so the dialog state is shared by every instance of this fragment. The most recently
     * created view owns it.
     */
    private static boolean dialogIsShown = false;

    /**
     * Shared by every instance, like the flag above; only checkDialogStatus creates, shows or
     * dismisses it.
     */
    private static ProgressDialog loadingDialog;

    private ListView offers_list;

    private SearchShopAdapter arrayAdapter;

    private SearchMallAdapter mallArrayAdapter;

    ProgressBar pageLoadingBar;

    private View view;

    /**
     * Created empty in initUI for type 2 and replaced by the downloaded list. onItemClick indexes
     * it by row position, so it must be the same list the attached adapter shows.
     */
    ArrayList<ShopObj> shops;

    /**
     * Taken from the "kiosk_carpark" argument as is and stays null if that key is missing; it goes
     * straight to the mall adapter.
     */
    private ArrayList<MallSubInterface> kiosk_carpark_obj;

    // 2 = shops, 3 = mall kiosk, 4 = mall carpark
    private int type;

    /**
     * Stays 0 when the "tenantID" argument is absent, and is the single parameter passed to the
     * download task.
     */
    private int tenantID;

    // View
    private WebView webview_desc;

    /**
     * Starts as an empty string, so the carpark rates web view is filled only when the
     * "carpark_rates" argument supplies a value that passes the string check in initUI.
     */
    private String carpark_rates = "";

    /**
     * Stays null unless the argument is present, non-null and non-empty; it becomes the action bar
     * title for type 2.
     */
    private String tenant_name;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Init view
        view = inflater.inflate(R.layout.activity_offers, container, false);

        // Check from bundle
        if (getArguments().containsKey("type")) {
            // Without a "type" key this stays 0, so none of the branches below run and the list
            // never gets an adapter. getArguments() must not return null here.
            type = getArguments().getInt("type");
        }

        if (type == 2) {
            if (getArguments().containsKey("tenantID")) {
                tenantID = getArguments().getInt("tenantID");
            }

            if (getArguments().containsKey("tenant_name")) {
                if (getArguments().getString("tenant_name") != null
                        && !getArguments().getString("tenant_name").equals("")) {
                    tenant_name = getArguments().getString("tenant_name");
                }
            }

        } else if (type == 3
                || type == 4) {

            // Unchecked cast: the serialized value is assumed to be a list of MallSubInterface.
            if (getArguments().containsKey("kiosk_carpark")) {
                kiosk_carpark_obj = (ArrayList<MallSubInterface>) getArguments()
                        .getSerializable("kiosk_carpark");
            }

            if (type == 4) {
                // Replaces the view inflated above. The carpark layout must also contain
                // pb_offers, lv_offers and wv_mall_carpark_value, because initUI looks up all
                // three in it.
                view = inflater.inflate(R.layout.android_list_mall_carpark, container, false);
                if (getArguments().containsKey("carpark_rates")) {
                    carpark_rates = getArguments().getString("carpark_rates");
                }
            }
        }

        // Init UI
        initUI(view);
        FlurryAgent.logEvent("Go to member benefits screen");

        // Change action bar title
        if (type == 2) {
            Capitastar.changeActionBarTitle(getActivity(), tenant_name,
                    "fonts/HelvLight-Regular.ttf");
            ActionBarFont.changeFont(getActivity(), tenant_name);
        } else if (type == 3) {
            Capitastar.changeActionBarTitle(getActivity(),
                    getString(R.string.search_details_mall_kiosk),
                    "fonts/HelvLight-Regular.ttf");
            ActionBarFont.changeFont(getActivity(), getString(R.string.search_details_mall_kiosk));
        } else if (type == 4) {
            Capitastar.changeActionBarTitle(getActivity(),
                    getString(R.string.search_details_mall_carpark),
                    "fonts/HelvLight-Regular.ttf");
            ActionBarFont.changeFont(getActivity(),
                    getString(R.string.search_details_mall_carpark));
        }
        // Let the fragment know it is having action bar
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check Crash
        checkForCrashes();

        // The download runs on every resume, so coming back from the shop detail through the back
        // stack fetches the list again. When offline, a persistent crouton is shown in the root
        // view instead.
        if (type == 2) {
            // Check network
            if (NetworkManager.isConnected(getActivity())) {
                new getSearch().execute(tenantID);
            } else {
                AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(
                        R.string.networkMessage), (ViewGroup) view);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Check Crash
    private void checkForCrashes() {
        // Registered on each resume with auto-upload turned on, so stored crash reports are sent
        // without asking the user.
        CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    private void initUI(View view) {

        // initialise progressbar
        pageLoadingBar = (ProgressBar) view.findViewById(R.id.pb_offers);
        // Stays hidden until the download task's onPreExecute shows it.
        pageLoadingBar.setVisibility(View.INVISIBLE);

        // init listview
        offers_list = (ListView) view.findViewById(R.id.lv_offers);
        offers_list.setOnItemClickListener(SearchListFragment.this);

        if (type == 2) {
            // This adapter wraps the empty list but is never attached to the list view. Rows
            // appear only after onPostExecute sets a fresh adapter.
            shops = new ArrayList<ShopObj>();
            arrayAdapter = new SearchShopAdapter(getActivity(), R.layout.android_search_shop_item,
                    shops);

        } else if (type == 3
                || type == 4) {

            if (type == 4) {
                webview_desc = (WebView) view.findViewById(R.id.wv_mall_carpark_value);

                // Returning true consumes every touch, so the rates page can't be scrolled or
                // tapped.
                webview_desc.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                if (StringUtil.checkStringForNullEmpty(carpark_rates)) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(CapitastarConst.html_header);
                    stringBuffer.append(carpark_rates);
                    // The shared HTML header is put in front of the rates fragment, and the result
                    // is loaded with an empty base URL.
                    webview_desc.loadDataWithBaseURL("", stringBuffer.toString(), "text/html",
                            "UTF-8", "");
                }
            }
            // Used for types 3 and 4; kiosk_carpark_obj may still be null here if the argument was
            // missing.
            mallArrayAdapter = new SearchMallAdapter(getActivity(),
                    R.layout.android_search_shop_item, kiosk_carpark_obj);
            offers_list.setAdapter(mallArrayAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only shop rows (type 2) navigate; taps on kiosk or carpark rows do nothing.
        if (type == 2) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("shop_detail", shops.get(position));

            Fragment fragment = new SearchDetailFragment();
            fragment.setArguments(arguments);

            FragmentManager fragmentManager = getFragmentManager();
            // Adding to the back stack lets Back return here, which triggers onResume and a new
            // download.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Toggles the shared dialog on each call. When none is shown, it builds a new cancellable
     * dialog on the given context and shows it; otherwise it dismisses the current one and clears
     * the flag.
     */
    private static void checkDialogStatus(final Context latestContext) {

        if (!dialogIsShown) {
            loadingDialog = new ProgressDialog(latestContext);
            loadingDialog.setCancelable(true);

            loadingDialog.setTitle("");
            loadingDialog.setMessage(latestContext.getString(R.string.loading));
            loadingDialog.show();

            dialogIsShown = true;
        } else if (dialogIsShown) {
            loadingDialog.dismiss();
            dialogIsShown = false;
        } else {
            loadingDialog.dismiss();
            dialogIsShown = false;
        }
    }

    /**
     * Background download of one tenant's shops. The result is either the list or the exception
     * that stopped it, and onPostExecute tells them apart with instanceof.
     */
    private class getSearch extends AsyncTask<Integer, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pageLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Integer... params) {
            Object returnObj;

            try {
                JsonRequest jsonRequest = new JsonRequest();
                returnObj = jsonRequest.jsonGetShops(SearchListFragment.this.getActivity(),
                        params[0]);
            } catch (Exception e) {
                // The exception is returned as the result instead of being thrown, so the UI
                // thread can report it.
                return e;
            }

            return returnObj;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            pageLoadingBar.setVisibility(View.INVISIBLE);
            // The progress bar is hidden first in every case; the rest needs an attached activity
            // for getString and the adapter.
            if (getActivity() == null) {
                return;
            }

            // Hide keyboard
            KeyboardUtil.hideSoftKeyboard(getActivity());

            // error
            if (object instanceof Exception) {
                // Only errors that carry a message are shown; an exception with a null message is
                // dropped silently.
                if (((Throwable) object).getMessage() != null) {
                    Crouton.makeText(getActivity(),
                            getString(R.string.error_header) + ((Throwable) object).getMessage(),
                            Style.ALERT).show();
                }
            } else if (object instanceof ArrayList<?>) {
                if (object != null) {

                    // Unchecked cast. Any result that is neither an Exception nor an ArrayList is
                    // ignored.
                    shops = (ArrayList<ShopObj>) object;

                    try {
                        if (getActivity() != null) {
                            if (shops != null) {
                                // A new adapter is built on each result instead of updating the
                                // old one, which keeps it bound to the new shops list.
                                arrayAdapter = new SearchShopAdapter(getActivity(),
                                        R.layout.android_search_shop_item, shops);
                                offers_list.setAdapter(arrayAdapter);
                            }
                        }
                    } catch (Exception e) {
                        // Adapter failures are stored through HockeyApp's exception handler
                        // instead of crashing the screen.
                        ExceptionHandler.saveException(e, null);
                    }
                }
            }
        }
    }
}
