/*
 * Alert dialog fragment that shows a title and message taken from its arguments. Its OK button
 * closes the dialog and replaces content_frame with LoginMain, adding the step to the back stack
 * so back returns to the previous screen. The arguments are read before the builder is set up, and
 * each key is optional, leaving an empty string when absent. Crash reporting is registered on
 * every resume.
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
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class LoginDialogFragment extends DialogFragment {

	private Context context;
	protected WelcomeDialog.OnDialogClickedListener callback = null;

	// Global Variables
	private Fragment mOverrideHomeFragment;
	private boolean mDialogCancelable = true;

	private AlertDialog.Builder beacon_dialog;

	FragmentManager fragmentManager;

	private BeaconImageLoader imageLoader;

	private String title = "";
	private String message = "";

	public static boolean isShow = true;

	/************************************************** System *****************************************************/

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();

		// Must run before the builder reads title and message.
		getDialogArguments();

		beacon_dialog = new AlertDialog.Builder(context);

		beacon_dialog.setTitle(title);
		beacon_dialog.setMessage(message);

		beacon_dialog.setCancelable(true);

		beacon_dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The dialog is closed before the login screen replaces the content.
				dialog.cancel();
				Fragment fragment = new LoginMain();

				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
			}

		});

		// show() both creates the AlertDialog and returns it.
		return beacon_dialog.show();
	}

	private void getDialogArguments() {
		// getArguments() must not be null; a missing key keeps the field's empty default.
		if (getArguments().containsKey("title")) {
			title = getArguments().getString("title");
		}

		if (getArguments().containsKey("message")) {
			message = getArguments().getString("message");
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
	 * Registers crash reporting with automatic upload.
	 */
	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	/************************************************
	 * 
	 * Callback Interface
	 * 
	 ***********************************************/

	public void setOnDialogClickedListener(WelcomeDialog.OnDialogClickedListener listener) {
		callback = listener;
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
