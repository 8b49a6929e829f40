/*
 * Shows a web page passed in the fragment arguments and, when opened from the offers list, checks
 * online whether the linked offer is still running and leaves the screen if it is not.
 * onCreateView reads the title and URL, classifies the page as eBID or eCAT, and builds the
 * WebView. onResume loads the page or shows a network notice, registers crash reporting and starts
 * the status check. The WebView client and the background task share one progress dialog through
 * showProgressDialog, which rebuilds it after onPause has dropped it.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.capitastar.application.BenefitStartup;
import com.tortalin.capitastar.application.BenefitStartupParams;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class ShowWebView extends BaseFragment {
	/**
	 * Set only when the arguments carry a "from" key; onResume acts on the values "Offers" and
	 * "promo".
	 */
	String from = null;
	private WebView webView;
	private String url, title;
	private View view;
	/**
	 * EBID is picked when the URL contains the eBID marker and ECAT for every other page, so the
	 * status check reads the eCAT entry for those.
	 */
	enum WebViewType {EBID, ECAT};
	private WebViewType m_webViewType;
	private int progressDialogCounter;
	private ProgressBar loadingBar;

	/**
	 * Null after onPause; showProgressDialog builds a new one on the next page start, so it always
	 * belongs to the current activity.
	 */
	private ProgressDialog progressDialog = null; 

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_webview, container, false);
		
		/*
		 * Check if the web url contains eBID or eCAT, to determine 
		 * the switching page action
		 */
		title = getArguments().getString("actionbar_title");
		// The arguments must hold "url", because a null value would throw at the contains check
		// below.
		url = getArguments().getString("url");
		
		// For example, a URL holding CapitastarConst.URL_EBID gives EBID; any other URL gives
		// ECAT, and checkOfferStatus then prefers result.getEcat().
		if(url.contains(CapitastarConst.URL_EBID)){
			m_webViewType = WebViewType.EBID;
		} else {
			m_webViewType = WebViewType.ECAT;
		}
		/*
		 * Check the web url is coming from specific page
		 * adding switching page
		 */
		if (getArguments().containsKey("from")) {
			from = getArguments().getString("from");
		}
		
		ActionBarFont.changeFont(getActivity(), title);	  
		Capitastar.changeActionBarTitle(getActivity(), title, "fonts/HelvLight-Regular.ttf");

		// Runs after inflation because initUI looks its widgets up in this view.
		initUI(view);		

		return view;
	}

	public void initUI(View view){
		webView = (WebView) view.findViewById(R.id.webview);
		// The custom client shows the shared dialog when a page starts and hides it when it
		// finishes.
		webView.setWebViewClient(new webViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		loadingBar = (ProgressBar) view.findViewById(R.id.pb_webview);
		// The bar stays hidden; loading is shown through the dialog instead.
		loadingBar.setVisibility(View.INVISIBLE);

		//Init Progress dialog
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
	}

	public void onPause() {
		super.onPause();
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
		// Dropping the reference makes showProgressDialog create a fresh dialog after the fragment
		// resumes.
		progressDialog = null;
	}

		
	public void onResume() {
		super.onResume();

		checkForCrashes();

		// The page is loaded on every resume, so coming back to this screen reloads it.
		if(NetworkManager.isConnected(getActivity()))
			loadURL(url);
		else
			AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup) view);
		
		FlurryAgent.logEvent("Go to eBid screen");
		// The status check runs only for pages opened from "Offers" and uses the same connectivity
		// test and notice as the page load.
		if ( from != null && from.equals("Offers")) {
			if(NetworkManager.isConnected(getActivity()))
				new checkOfferStatus().execute(CapitastarConst.URL_ebid_status);
			else
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup) view);
		}
		
		// Load the TNC
		if ( from != null && from.equals("promo") && title.equals(getString(R.string.search_details_tnc)) ) {
			// For promo terms the url value is rendered as HTML content rather than fetched; the
			// second call, with a base URL, replaces the first load.
			webView.loadData(url, "text/html", "utf-8");
			webView.loadDataWithBaseURL("capitastar", url, "text/html", "utf-8", null);
		}	

	}

	private void checkForCrashes() {
		// Registers crash reporting on each resume; returning true lets pending crash reports
		// upload without asking the user.
		CrashManager.register(this.getActivity(), CapitastarConst.hockeyAppId,new CrashManagerListener(){
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}


	private void loadURL(String URL){
		webView.loadUrl(URL);
	}

	private class webViewClient extends WebViewClient{
		public webViewClient(){

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			Log.d("ONPAGESTARTED","ONPAGESTARTED");
			showProgressDialog(true);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("ONPAGEfinished","ONPAGEfinished");
			showProgressDialog(false);

		}
	}

	/**
	 * With true, it creates the dialog if missing and shows it only when hidden, so repeated page
	 * starts never stack dialogs; with false, it dismisses a showing dialog but keeps the
	 * instance.
	 */
	private void showProgressDialog(boolean v){
		if(v){
			if(progressDialog==null){
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCancelable(true);
			}
			if(!progressDialog.isShowing())
				progressDialog.show();
		} else {
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	/*
	 * If the eBID, eCAT is out of date, redirect back to Promotions Offers List
	 */
	private class checkOfferStatus extends AsyncTask <String, Void, BenefitStartup>{

		/**
		 * Holds the failure from doInBackground so that onPostExecute, on the UI thread, can
		 * report it.
		 */
		private Exception e = null;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			showProgressDialog(true);

		}
		
		@Override
		protected BenefitStartup doInBackground(String... params) {
			JsonRequest jsonRequest = new JsonRequest();
			BenefitStartup offerStatus = null;
			try {
				// params[0] is the status endpoint passed to execute in onResume.
				offerStatus = jsonRequest.jsongetEbid(params[0], getActivity());
			} catch (Exception e) { 
				e.printStackTrace();
				this.e = e;
			}
			
			return offerStatus;
		}
		

		@Override
		protected void onPostExecute(BenefitStartup result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; returning here skips all
			// UI work, including hiding the dialog.
			if (getActivity() == null) {
				return;
			}
			if (e == null){
				if (result != null ) {
					//checks if its within time range, if not then redirect user to promotion offers list
					BenefitStartupParams defaultParam = new BenefitStartupParams();
					
					if (result.getEbid() != null) {
						defaultParam = result.getEbid();
					}
					
					// Picks the entry that matches the page type; when that entry is absent it
					// keeps the eBID entry or, failing that, empty default parameters.
					if (m_webViewType == WebViewType.EBID) {
						if (result.getEbid() != null) {
							defaultParam = result.getEbid();
						}
					} else {
						if (result.getEcat() != null) {
							defaultParam = result.getEcat();
						}
					}
					
					if (defaultParam != null){
						// Status 1 keeps the page only while now lies between start_utime and
						// end_utime, converted from unix time; for example, status 1 with an end
						// time before now pops the back stack, and any other status pops it at
						// once.
						if (defaultParam.getStatus() == 1){
							//Check if eBid start time and end time is valid for current date
							if (!DateTimeUtil.checkDateInRange(DateTimeUtil.getNow(), 
									DateTimeUtil.unixToAndroidTime(defaultParam.getStart_utime()), 
									DateTimeUtil.unixToAndroidTime(defaultParam.getEnd_utime()) ))
							{
								getActivity().getSupportFragmentManager().popBackStack();
							}
						} else {
							getActivity().getSupportFragmentManager().popBackStack();
						}
					}
				}
			} else if (e instanceof Exception){
				// Shows the exception message after the error header in an alert crouton.
				Crouton.makeText(getActivity(), getActivity().getString(R.string.error_header) + " " + e.getMessage(), Style.ALERT).show();
			}
			// Hides the dialog after both a success and a reported error.
			showProgressDialog(false);
		}


	}

}
