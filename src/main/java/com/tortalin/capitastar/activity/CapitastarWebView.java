/*
 * A fragment that inflates the web layout, sets the action bar title from its arguments and sets
 * up the WebView. It loads web_url only when a network is connected. Otherwise a persistent alert
 * is shown inside the fragment's root view and nothing is loaded. initUI has to run before the
 * load because it assigns webView and loadingBar. The client shows the progress bar from page
 * start until page finish.
 */
package com.tortalin.capitastar.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.pritarel.capitastar.china.R;

/**
 * Shows a web page (a member offer, or a scanned QR code's result) in a WebView. Arguments:
 * "actionbar_title", "web_url" (the page) and "from" (the opening screen); links stay inside.
 */
public class CapitastarWebView extends BaseFragment {
	private WebView webView;
	private String web_url, title;
	private View view;
	private ProgressBar loadingBar;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_webview, container, false);

		// getArguments must not be null here. A missing key gives a null title or URL.
		title = getArguments().getString("actionbar_title");
		web_url = getArguments().getString("web_url");

		ActionBarFont.changeFont(getActivity(), title);
		Capitastar.changeActionBarTitle(getActivity(), title, "fonts/HelvLight-Regular.ttf");

		initUI(view);

		if (NetworkManager.isConnected(getActivity()))
			webView.loadUrl(web_url);
		else
			AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage), (ViewGroup) view);

		return view;
	}

	public void initUI(View view) {
		webView = (WebView) view.findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);

		loadingBar = (ProgressBar) view.findViewById(R.id.pb_webview);
		// Hidden until onPageStarted shows it for the first load.
		loadingBar.setVisibility(View.INVISIBLE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL in this view and returning true keeps the navigation here
				// instead of handing it to another app.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBar.setVisibility(View.INVISIBLE);
			}
		});
	}
}
