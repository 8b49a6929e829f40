/*
 * Builds the Contact screen with call and email buttons whose labels come from string resources
 * and the current country's constants, plus the app version. A click is dispatched by view id to
 * callNumber or sendEmail; each one starts an intent when it can, and otherwise shows a toast and
 * copies the country's phone number or email address to the clipboard. The screen also installs a
 * default uncaught-exception handler and registers crash reporting on each resume.
 */
package com.tortalin.capitastar.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.ExceptionHandler;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class StartupContact extends Fragment implements View.OnClickListener {

	Button contact_call, contact_email;
	TextView version;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_startup_contact, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.contact));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.contact), "fonts/HelvLight-Regular.ttf");

		// Replaces the process-wide default handler each time this view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this.getActivity()));
		initUI(view);

		return view;
	}

	public void initUI(View view) {
		contact_call = (Button) view.findViewById(R.id.b_contact_call);
		contact_call.setOnClickListener(this);

		String buttonText = getString(R.string.contact_phone);
		// The label is the resource text before its first "@", then " : " and the country phone;
		// for example, "Call @x" with phone 123 gives "Call : 123". The resource must contain "@",
		// or substring throws.
		buttonText = buttonText.substring(0, buttonText.indexOf("@"));		
		buttonText += " : ";
		buttonText += CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_PHONE();

		contact_call.setText(buttonText);

		contact_email = (Button) view.findViewById(R.id.b_contact_email);

		/*
		 * Hide the contact us with email for Japan
		 */
		if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN){
			contact_email.setVisibility(View.GONE);
		} else {
			contact_email.setOnClickListener(this);

			buttonText = getString(R.string.contact_email);
			buttonText = buttonText.substring(0, buttonText.indexOf("@"));		
			buttonText += " : ";
			buttonText += CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_EMAIL();

			contact_email.setText(buttonText);	
		}

		version = (TextView) view.findViewById(R.id.tv_about_version);
		version.setText("Version : " + DeviceUtil.getAppVersionName(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();

		checkForCrashes();

	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons are ignored.
		switch (v.getId()){
		case R.id.b_contact_call:
			callNumber(getActivity());
			break;
		case R.id.b_contact_email:
			sendEmail(getActivity());
			break;
		}
	}

	public void callNumber(Context context){
		// Dialing uses the trimmed PHONE_2 value, while the button label and the clipboard
		// fallback use START_UP_CONTACT_PHONE.
		String Number = "tel:" + CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_PHONE_2().trim();

		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(Number));

		PackageManager packageManager = context.getPackageManager();
		boolean isTelephonyEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY); 

		// CHeck if phone is enabled and intent is available
		if(DeviceUtil.isIntentAvailable(getActivity(), Intent.ACTION_DIAL) && isTelephonyEnabled){
			// Both a dial handler and telephony hardware are required; a device lacking either
			// gets the toast and the clipboard copy instead.
			startActivity(callIntent);
		} else {

			Toast.makeText(getActivity(), getString(R.string.error_phone_notfound), Toast.LENGTH_SHORT).show();
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getString(R.string.error_phone_clipboard_title),
					CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_PHONE());
			clipboard.setPrimaryClip(clip);
		}
	}

	public void sendEmail(Context context){
		// A mailto: URI with ACTION_SENDTO limits the handlers to email apps.
		String Number = "mailto:" + CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_EMAIL();

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

		emailIntent.setData(Uri.parse(Number));

		// Wrapping the intent in a chooser makes the user pick an app each time.
		try {
			// Both catch branches fall back the same way: a toast and the country's address copied
			// to the clipboard.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.email_intent_title)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getString(R.string.error_email_notfound), Toast.LENGTH_SHORT).show();
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getString(R.string.error_email_clipboard_title),
					CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_EMAIL());
			clipboard.setPrimaryClip(clip);
		}
		catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.error_email_notfound), Toast.LENGTH_SHORT).show();
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getString(R.string.error_email_clipboard_title),
					CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTART_UP_CONTACT_EMAIL());
			clipboard.setPrimaryClip(clip);
		}

	}

}
