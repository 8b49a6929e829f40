/*
 * Shows a dialog that lets the user turn beacon monitoring on or off. It reads the current state
 * from shared preferences, then picks the message and button text to match. The positive button
 * calls Capitastar to start or stop monitoring and shows a toast. The optional "title" argument
 * sets the dialog title. On each resume the fragment registers the HockeyApp crash manager.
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
import android.widget.Toast;

import com.tortalin.android.image.BeaconImageLoader;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BeaconPromoMonitoringDialogFragment extends DialogFragment {

	protected WelcomeDialog.OnDialogClickedListener callback = null;
	public static boolean isShow = true;

	private Context context;
    private AlertDialog.Builder beacon_dialog;

	private boolean mDialogCancelable = true;
	private BeaconImageLoader imageLoader;
	FragmentManager fragmentManager;
	private Fragment mOverrideHomeFragment;
	private String title = "";
    private String display_no = "";
    private String survey_url = "";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		// The title is copied only when the "title" key is present, so without it the dialog title
		// stays the empty string.
		getDialogArguments();

		// create alert dialog
		beacon_dialog = new AlertDialog.Builder(context);
		beacon_dialog.setTitle(title);

		// Mode 0 is Context.MODE_PRIVATE. The default is true, so when no value has been stored
		// the dialog treats monitoring as on and offers to turn it off.
		final boolean isMonitoringBeacons = getActivity().getSharedPreferences("beacon_monitoring_status", 0).getBoolean("monitoring", true);

		String message = context.getString(R.string.beacon_monitoring_message_yes);
		if(isMonitoringBeacons){
			message = context.getString(R.string.beacon_monitoring_message_yes);
		} else if(!isMonitoringBeacons){
			message = context.getString(R.string.beacon_monitoring_message_no);
		}
		beacon_dialog.setMessage(message);


		beacon_dialog.setCancelable(mDialogCancelable);
		// Both the builder and the fragment get the flag, because back-press and outside-touch
		// dismissal of a DialogFragment follow the fragment's own setting.
		setCancelable(mDialogCancelable);
		String button = context.getString(R.string.beacon_monitoring_turn_on);
		if(isMonitoringBeacons){
			button = context.getString(R.string.beacon_monitoring_turn_off);
		} else if(!isMonitoringBeacons){
			button = context.getString(R.string.beacon_monitoring_turn_on);
		}
		beacon_dialog.setPositiveButton(button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The click acts on the state captured when the dialog was built, not on
						// the current preference value.
						if(isMonitoringBeacons){
							Capitastar.stopMonitoring(getActivity());
	                		Toast.makeText(context, "STOP Monitoring", Toast.LENGTH_SHORT).show();
						} else if(!isMonitoringBeacons){
							Capitastar.startMonitoring(getActivity());
	                		Toast.makeText(context, "START Monitoring", Toast.LENGTH_SHORT).show();
						}
					}
				});

		beacon_dialog.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// show alert dialog
		return beacon_dialog.show();
	}


	private void getDialogArguments() {
		if (getArguments().containsKey("title")) {
			title = getArguments().getString("title");
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	/**
	 * This only takes effect if called before onCreateDialog runs, because the flag is read there.
	 */
	public void setCancelableSetting(boolean v) {
		mDialogCancelable = v;
	}

	public void setOverrideCurrentFragment(Fragment fragment) {
		mOverrideHomeFragment = fragment;
	}

	private void checkForCrashes() {
		// This runs on every resume, and crash reports are sent automatically without asking the
		// user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	public void setOnDialogClickedListener(WelcomeDialog.OnDialogClickedListener listener) {
		this.callback = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
