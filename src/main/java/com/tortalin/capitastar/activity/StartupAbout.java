/*
 * Shows the About screen text, built from the about_description string cut before its first "http"
 * and followed by the current country's about text. It sets the action bar title and font on
 * creation and registers crash reporting on each resume.
 */
package com.tortalin.capitastar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class StartupAbout extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_startup_about, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.about));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.about), "fonts/HelvLight-Regular.ttf");

		//Update the about us desc based on the current country
		TextView abousUsTextView = (TextView) view.findViewById(R.id.tv_about_description);
		String abousUsDesc = getString(R.string.about_description);
		// The resource must contain "http", because indexOf returns -1 otherwise and substring
		// would throw; everything from "http" on is replaced by the country-specific text.
		abousUsDesc = abousUsDesc.substring(0, abousUsDesc.indexOf("http"));
		abousUsDesc += CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_ABOUT_US();

		abousUsTextView.setText(abousUsDesc);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		checkForCrashes();

	}

	private void checkForCrashes() {
		// Registers crash reporting on each resume and lets pending reports upload without asking
		// the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

}
