/*
 * Country picker dialog that lists three stores and, on a pick, switches the app to that store.
 * Picking a different store, or any store on first run, sets up that store's push service, shows a
 * progress dialog and starts Capitastar.getLocator with this fragment as its delegate.
 * onCompleteListener receives the outcome, either from the locator or from a 60-second timeout
 * that reports failure. On success it saves the store, clears the back stack and shows the home
 * screen or an override fragment; in both cases it removes the timeout and closes both dialogs.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.tortalin.android.util.PushServiceAgent;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class CountrySelectionDialogFragment extends DialogFragment implements View.OnClickListener, Capitastar.OnCompleteDelegate, android.content.DialogInterface.OnClickListener {
	private Context context;
	protected WelcomeDialog.OnDialogClickedListener callback = null;

	// Global Variables
	private Fragment mOverrideHomeFragment;
	/**
	 * False by default, so back and outside taps do not close the picker; it is read only in
	 * onCreateDialog.
	 */
	private boolean mDialogCancelable = false;

	private Dialog m_mainDialog;

	FragmentManager fragmentManager;

	/**
	 * Static, so a new pick cancels a lookup started by any earlier instance.
	 */
	private static Capitastar.getLocator locator;

	private Handler handler;

	private Runnable runnable;

	ProgressDialog progressDialog;

	/**
	 * True until a selection completes; CapitastarHome holds back its welcome dialog while this is
	 * true.
	 */
	public static boolean isShow = true;

	/************************************************** System *****************************************************/

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		context = getActivity();
		fragmentManager = getFragmentManager();
		// The clicked index goes straight to CapitaStoreEnum.fromInt, so positions 0, 1 and 2 here
		// are what it receives.
		final CharSequence[] countryList = { getString(R.string.c_singapore), getString(R.string.c_china), getString(R.string.c_japan) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.select_country_title));
		builder.setItems(countryList, this);
		builder.setCancelable(mDialogCancelable);
		setCancelable(mDialogCancelable);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(mDialogCancelable);
		m_mainDialog = dialog;
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	/**
	 * Takes effect only if called before the dialog is created.
	 */
	public void setCancelableSetting(boolean v) {
		mDialogCancelable = v;
	}

	/**
	 * Accept a Fragment to switch to instead of the default HomeFragment
	 * 
	 * @param fragment
	 */
	public void setOverrideCurrentFragment(Fragment fragment) {
		mOverrideHomeFragment = fragment;
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	/**********************************************
	 * 
	 * OnClick / Touch
	 * 
	 **********************************************/

	@Override
	public void onClick(View v) {

	}

	/************************************************
	 * 
	 * Callback Interface
	 * 
	 ***********************************************/

	public void setOnDialogClickedListener(WelcomeDialog.OnDialogClickedListener listener) {
		callback = listener;
	}

	@Override
	public void onCompleteListener(boolean result) {
		if (result) {
			Fragment fragment = new CapitastarHome();

			if (mOverrideHomeFragment != null) {
				fragment = mOverrideHomeFragment;
			}
			// Saves the store's ordinal under "country_login" in the "CapitastarCountryCache"
			// preferences.
			CapitastarConfig.setPrefInt(context, "country_login", CapitastarConst.CAPITA_STORE.ordinal(), "CapitastarCountryCache");

			if (fragment != null) {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back does not
				// return to screens from before the switch.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// commitAllowingStateLoss keeps the commit from throwing if the activity state has
				// already been saved.
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();

			}

		} else {

			if (locator != null) {
				locator.cancel(true);
			}
			Toast.makeText(context, context.getString(R.string.error_internetconnection), Toast.LENGTH_SHORT).show();
		}
		// Relies on handler, runnable and progressDialog having been set by a pick.
		handler.removeCallbacks(runnable);
		progressDialog.dismiss();
		dismiss();
		isShow = false;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The global store changes before the comparison below.
		CapitastarConst.CAPITA_STORE = CapitastarConst.CapitaStoreEnum.fromInt(which);

		SharedPreferences pref = getActivity().getSharedPreferences("WelcomeDialog", Activity.MODE_PRIVATE);
		boolean firstInit = pref.getBoolean("firstInit", true);
		// Any earlier lookup is cancelled whether or not a new one starts.
		if (locator != null) {
			locator.cancel(true);
		}

		// Re-picking the current store after the first run only closes the picker and leaves
		// isShow unchanged.
		if ((CapitastarConst.CAPITA_STORE_PREVIOUS == CapitastarConst.CAPITA_STORE) && (!firstInit)) {
			dismiss();

		} else {
			// Push setup depends on the store's push type; any other type sets up nothing.
			if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getPush() == CapitastarConst.CapitaStoreEnumPush.GCM) {
				PushServiceAgent.getInstance(context).initGcmPush(true);
			} else if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getPush() == CapitastarConst.CapitaStoreEnumPush.BAIDU) {
				PushServiceAgent.getInstance(context).initBaiduPush(true);
			}
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
			locator = new Capitastar.getLocator(getActivity(), this);
			locator.execute();

			// Set a 60 second timeout.
			handler = new Handler();

			runnable = new Runnable() {
				@Override
				public void run() {
					// Skipped once the activity closes, whose progress dialog is gone with its window.
					if (((Activity) context).isFinishing())
						return;
					onCompleteListener(false);
				}
			};

			handler.postDelayed(runnable, 60000);
		}
	}
}
