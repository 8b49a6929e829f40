/*
 * Builds an AlertDialog that announces a beacon promotion from title, message and web URL
 * arguments. Its buttons depend on whether the beacon promo screen is visible. If it is, there is
 * only an OK button that closes the dialog. Otherwise there is a View button, which opens
 * BeaconPromoFragment with the URL and title, and a Dismiss button. The public key constants are
 * bundle keys shared with BeaconPromoFragment, which reads the push URL and title back out. Each
 * resume registers the crash reporter.
 */
package com.tortalin.capitastar.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tortalin.android.image.BeaconImageLoader;
import com.tortalin.capitastar.application.CapitastarApplication;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BeaconPromoDialogFragment extends DialogFragment {

	private Context context;
	protected WelcomeDialog.OnDialogClickedListener callback = null;
	private boolean mDialogCancelable = true;
	private Fragment mOverrideHomeFragment;
	private String title = "";
	private String message = "";
	private String web_url  = "";

	public static boolean isShow = true;

	/**
	 * Used both to read this dialog's arguments and to hand the URL and title on to
	 * BeaconPromoFragment.
	 */
	public static String keyTitle = "title";
	public static String keyMessage = "message";
	public static String keyPushWebview = "push_webview";
	public static String keyPushWebviewTitle = "push_webview_title";

	FragmentManager fragmentManager;

	private AlertDialog.Builder beacon_dialog;
	private BeaconImageLoader imageLoader;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		// Fields must be filled before the builder uses title and message below.
		getDialogArguments();

		beacon_dialog = new AlertDialog.Builder(
				context);
		beacon_dialog.setTitle(title);
		beacon_dialog.setMessage(message);

		beacon_dialog.setCancelable(true);

		// The flag is set in BeaconPromoFragment.onResume and cleared in its onPause, so View and
		// Dismiss appear only while another screen is showing.
		if (CapitastarApplication.isBeaconFragmentVisible())
		{
			beacon_dialog.setPositiveButton(context.getString(
					R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		else
		{
			beacon_dialog.setPositiveButton(context.getString(
					R.string.view),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							Bundle bundle = new Bundle();
							// updateBeacon makes BeaconPromoFragment reload its promo list on
							// creation. The URL and title let it open that page in a ShowWebView
							// when the URL passes its string check.
							bundle.putString("updateBeacon", "updateBeacon");
							bundle.putString(keyPushWebview, web_url);
							bundle.putString(keyPushWebviewTitle, title);

							Fragment fragment = new BeaconPromoFragment();
							fragment.setArguments(bundle);

							FragmentManager fragmentManager = getFragmentManager();

							// Replaces the main content frame and keeps the current screen on the
							// back stack so Back returns to it.
							fragmentManager.beginTransaction()
									.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
						}
					});
			beacon_dialog.setNegativeButton(context.getString(
					R.string.dismiss),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}

		// show() both creates and displays the AlertDialog; the returned instance is then managed
		// by this DialogFragment.
		return beacon_dialog.show();
	}

	/**
	 * Leaves "" for any absent key; arguments must have been set, or getArguments() is null.
	 */
	private void getDialogArguments() {
		if (getArguments().containsKey(keyTitle)) {
			title = getArguments().getString(keyTitle);
		}
		if (getArguments().containsKey(keyMessage)) {
			message = getArguments().getString(keyMessage);
		}
		if (getArguments().containsKey(keyPushWebview)) {
			web_url = getArguments().getString(keyPushWebview);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}


	public void setCancelableSetting(boolean v) {
		mDialogCancelable = v;
	}

	public void setOverrideCurrentFragment(Fragment fragment) {
		mOverrideHomeFragment = fragment;
	}


	/**
	 * Registers HockeyApp crash reporting with automatic upload each time the dialog resumes.
	 */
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

	public void setOnDialogClickedListener(
			WelcomeDialog.OnDialogClickedListener listener) {
		callback = listener;
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
