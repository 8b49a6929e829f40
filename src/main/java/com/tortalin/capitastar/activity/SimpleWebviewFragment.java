/*
 * Shows either a URL or raw HTML, both taken from the hosting activity's intent extras under the
 * WEBVIEW_* keys. onCreateView configures the WebView and a client that keeps links inside it and
 * dismisses the loading dialog when a page finishes. onActivityCreated reads the extras and starts
 * the load, and onDestroyView dismisses any dialog still open.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortalin.android.actionbar.ActionBarFont;
import com.pritarel.capitastar.china.R;

public class SimpleWebviewFragment extends BaseFragment {
	
	/**
	 * These keys are looked up in getActivity().getIntent(), not in the fragment arguments.
	 */
	public static String WEBVIEW_TITLE = "title";
	public static String WEBVIEW_URL = "url";
	public static String WEBVIEW_URL_DATA = "url_data";
	
	private WebView mWebView;
	private ProgressDialog dialog;
	
	private String url = "";
	private String urlData = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the root are not applied against
		// a container.
		View v = inflater.inflate(R.layout.fragment_simple_webview, null);

		mWebView = (WebView) v.findViewById(R.id.wv_simple_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
	        
			// Loading the link in this view and returning true keeps navigation inside the WebView
			// instead of handing it to another app.
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// The dialog is null for HTML-data loads, because it is only created on the URL
	        	// path.
	        	if(dialog != null) {
	        		dialog.dismiss();
	        	}
	        }

	    });
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		url = getActivity().getIntent().getStringExtra(WEBVIEW_URL);
		urlData = getActivity().getIntent().getStringExtra(WEBVIEW_URL_DATA);
		
		// A non-empty URL takes priority; for example, an empty url with url_data "<p>Hi</p>"
		// renders that markup and shows no dialog.
		if((url != null) && !url.isEmpty()) {
			mWebView.loadUrl(url);
			// The dialog is opened right after the load starts and is closed by onPageFinished.
			dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
		} else {
			mWebView.loadData(urlData, "text/html", "utf-8");
		}
		
		/*
		 * Change action bar title
		 */
		if(getActivity().getIntent().hasExtra(WEBVIEW_TITLE)) {
			String title = getActivity().getIntent().getStringExtra(WEBVIEW_TITLE);
			ActionBarFont.changeFont(getActivity(), 2, title);
		}
	}

	@Override
	public void onDestroyView() {
		// Dismisses and clears the dialog so a page still loading does not leave it on screen once
		// the view is gone.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroyView();
	}
	
}
