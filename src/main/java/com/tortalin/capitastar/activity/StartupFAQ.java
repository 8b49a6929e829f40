/*
 * Shows the FAQ screen: a localized FAQ page bundled in the app's assets loads without an anchor,
 * and five buttons reload it scrolled to the anchors FAQ1 through FAQ5. The asset path is
 * localized through CapitastarConst.GetCapitastarInformationLocale both for the first load and for
 * each button.
 */
package com.tortalin.capitastar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class StartupFAQ extends Fragment implements View.OnClickListener {

	private Button FAQ1, FAQ2, FAQ3, FAQ4, FAQ5;
	private WebView webView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_startup_faq, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.faq));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.faq), "fonts/HelvLight-Regular.ttf");

		initUI(view);

		// initUI has to run first, because loadURL uses the webView it looks up.
		loadURL(CapitastarConst.GetCapitastarInformationLocale("file:///android_asset/html/faq.html"));

		return view;
	}

	public void initUI(View view){
		FAQ1 = (Button) view.findViewById(R.id.b_faq_membership);
		FAQ1.setOnClickListener(this);

		FAQ2 = (Button) view.findViewById(R.id.b_faq_benefits);
		FAQ2.setOnClickListener(this);

		FAQ3 = (Button) view.findViewById(R.id.b_faq_star);
		FAQ3.setOnClickListener(this);

		FAQ4 = (Button) view.findViewById(R.id.b_faq_use);
		FAQ4.setOnClickListener(this);

		FAQ5 = (Button) view.findViewById(R.id.b_faq_member);
		FAQ5.setOnClickListener(this);

		webView = (WebView) view.findViewById(R.id.wv_faq);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

	}

	@Override
	public void onResume() {
		super.onResume();

		checkForCrashes();

	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId,new CrashManagerListener(){
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	private void loadURL(String URL){
		webView.loadUrl(URL);
	}

	// Loads the localized page and jumps to the given anchor
	private void loadURLScroll(String URL, String position){
		// For example, the membership button loads the localized FAQ path plus "#FAQ1", and the
		// page opens at that anchor.
		webView.loadUrl(CapitastarConst.GetCapitastarInformationLocale(URL) + "#"+ position);
	}


	@Override
	public void onClick(View v) {
		// Each button maps to one anchor, FAQ1 through FAQ5, in layout order; other ids are
		// ignored.
		switch (v.getId()){
		case (R.id.b_faq_membership):
			loadURLScroll("file:///android_asset/html/faq.html", "FAQ1");
			break;
		case (R.id.b_faq_benefits):
			loadURLScroll("file:///android_asset/html/faq.html", "FAQ2");
			break;
		case (R.id.b_faq_star):
			loadURLScroll("file:///android_asset/html/faq.html", "FAQ3");
			break;
		case (R.id.b_faq_use):
			loadURLScroll("file:///android_asset/html/faq.html", "FAQ4");
			break;
		case (R.id.b_faq_member):
			loadURLScroll("file:///android_asset/html/faq.html", "FAQ5");
			break;
		}
	}
}
