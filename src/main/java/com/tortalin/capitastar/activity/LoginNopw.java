/*
 * A fragment that lets an existing member with no password create one after proving who they are.
 * The member gives their ID (a phone number in Japan), birth date and email, plus a mobile number
 * outside Japan. The submit menu item first validates every field locally. Only then does it start
 * SoapCreatePassword, which looks the member up, fetches the profile, and compares email, mobile
 * and the picked date with it. The create-password request is sent only when all three match. The
 * picked date lives in myCalendar, which the date dialog's listener writes and the background task
 * reads.
 */
package com.tortalin.capitastar.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.FormValidation;
import com.tortalin.android.util.KeyboardUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.ksoap2.serialization.SoapObject;

public class LoginNopw extends BaseFragment implements View.OnClickListener {

	/**
	 * Validated as a phone number in Japan and as an IC otherwise; its text is also the lookup key
	 * sent to the server.
	 */
	EditText ic;
	/**
	 * mobileNumber is bound only outside Japan and stays null there, which is why doInBackground
	 * does not read it for the Japan store.
	 */
	EditText mobileNumber, emailAddress;
	EditText dob;
	EditText password;
	EditText password_cfm;

	/**
	 * Holds the picked birth date and starts at the current time; doInBackground compares the
	 * server birthdate with this calendar, not with the text in dob.
	 */
	Calendar myCalendar;
	DatePickerDialog.OnDateSetListener date;
	DatePickerDialog dateDialog;

	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the running task.
	 */
	private SoapCreatePassword soapCreatePasswordAsynTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view;
		if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
			view = inflater.inflate(R.layout.activity_login_createpw_japan,
				container, false);
		} else {
			view = inflater.inflate(R.layout.activity_login_createpw,
					 container, false);
		}
		
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login_nopw_title));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login_nopw_title),
				"fonts/HelvLight-Regular.ttf");
		// Must run before initUI, because the dob listeners set up there call dateDialog.show().
		initDatePicker();

		initUI(view);

		/** 
		 * Invoke the options menu callbacks in Fragment 
		 */  
		setHasOptionsMenu(true);
		return view;
	}



	private void initUI(View view) {

		ic = (EditText) view.findViewById(R.id.et_nopw_ic);
		password = (EditText) view.findViewById(R.id.et_nopw_password);
		password_cfm = (EditText) view.findViewById(R.id.et_nopw_cfmpassword);
		dob = (EditText) view.findViewById(R.id.et_nopw_dob);
		// Gaining focus hides the keyboard and opens the picker, so the date is chosen in the
		// dialog rather than typed.
		dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					KeyboardUtil.hideSoftKeyboard(getActivity());
					dateDialog.show();
				}
			}
		});

		// A tap on a field that already has focus fires no focus change, so the click listener
		// reopens the dialog in that case.
		dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.show();

			}
		});

		// Japan does not need mobile number for no password page
		if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.JAPAN) {
			mobileNumber = (EditText) view.findViewById(R.id.EditTextState);
		}
		emailAddress = (EditText) view.findViewById(R.id.EditTextDistrict);


	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {
		// Registers the crash manager on every resume; returning true from shouldAutoUploadCrashes
		// sends stored crash reports without asking the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {

			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	private void initDatePicker() {
		myCalendar = Calendar.getInstance();

		date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day are replaced, so the time of day left over from
				// creation stays, but only the date parts are compared later.
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
					updateJapanLabel();
				} else {
					updateLabel();
				}

			}

		};

		dateDialog = new DatePickerDialog(getActivity(), date,
				myCalendar.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		// Caps the picker at the current moment, so a birth date in the future cannot be chosen.
		dateDialog.getDatePicker().setMaxDate(new Date().getTime());

	}

	private void updateLabel() {

		String myFormat = "dd/MM/yyyy";
		// Locale.US keeps Western digits in the output; for example, 5 March 1990 becomes
		// "05/03/1990".
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		dob.setText(sdf.format(myCalendar.getTime()));
	}

	private void updateJapanLabel() {
		String myFormat;
        // With a Japanese default language, 5 March 1990 shows as "1990年03月05日"; otherwise it
        // shows as "05 Mar 1990", with an English month name because of Locale.US.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            myFormat = "yyyy年MM月dd日";
        } else {
            myFormat = "dd MMM yyyy";
        }
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		dob.setText(sdf.format(myCalendar.getTime()));
	}
	
	/** 
	 * Creates the menu items 
	 */  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.register_context_menu, menu);  
		super.onCreateOptionsMenu(menu, inflater);
	}  

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		// handle item selection  
		switch (item.getItemId()) {  
			case android.R.id.home:  
				getActivity().onBackPressed();  
				return true;

			case R.id.action_submit:

				String ic_str = ic.getText().toString();
				String pw_str = password.getText().toString();
				String pw_cfm_str = password_cfm.getText().toString();
				Boolean ic_error, password_error, passwordcfm_error, dob_error;
				Boolean password_match = true;

				// JAPAN special case
				if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
					// Each validator returns true when its field is valid and sets the field's
					// error otherwise; here the ID is checked as a phone and the date in the
					// Japanese format.
					ic_error = FormValidation.validationSetError(getActivity(),
													ic_str, FormValidation.PHONE, ic);
					dob_error = FormValidation.validationSetError(getActivity(),
							dob.getText().toString(), FormValidation.DOB_JAPAN, dob);
				} else {
					ic_error = FormValidation.validationSetError(getActivity(),
							ic_str, FormValidation.IC, ic);
					dob_error = FormValidation.validationSetError(getActivity(),
							dob.getText().toString(), FormValidation.DOB, dob);
				}

				// All validators run before the combined test, so every invalid field shows its
				// error at once instead of stopping at the first one.
				password_error = FormValidation.validationSetError(getActivity(), pw_str,
						FormValidation.PW, password);
				passwordcfm_error = FormValidation.validationSetError(getActivity(), pw_cfm_str,
						FormValidation.PW, password_cfm);

				if(!pw_str.equals(pw_cfm_str)) {
					password_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
					password_match = false;
				}else {
					// When both passwords match, the error on the confirm field is cleared.
					password_cfm.setError(null);
				}
				if(ic_error && password_error && passwordcfm_error && password_match && dob_error) {
					/**
					 * Start the SOAP action here
					 * 
					 * 0 ic_str
					 * 1 pw_str
					 */
					soapCreatePasswordAsynTask = new SoapCreatePassword();
					// params[0] is the ID or phone used for the lookup, and params[1] is the new
					// password.
					soapCreatePasswordAsynTask.execute(ic_str, pw_str);

				}
				// The submit item is consumed even when validation fails and no request is sent.
				return true;  

			default:  
				return super.onOptionsItemSelected(item);  
		}  
	}  

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		}

	}

	//create password
	/**
	 *
	 * 4 possibilities
	 * - Exception					type
	 * - member does not exist		String
	 * - successful create 			Boolean
	 * - error create password		String
	 */
	private class SoapCreatePassword extends AsyncTask<String, Void, Object> {
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task with interruption, and a cancelled AsyncTask
			// skips onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					soapCreatePasswordAsynTask.cancel(true);
				}
			});
		}

		@Override
		protected Object doInBackground(String... params) {
			// Stays false unless requestCreatePw returns true; a false Boolean result shows no
			// message.
			boolean status = false;
			try {
				SoapRequest soapRequest = new SoapRequest(getActivity());
				// The result is either the localized member-not-exist message or a string that is
				// cast and passed on as the member key to later calls.
				Object resultMember = soapRequest.requestSearchProfileGetField(getActivity(), params[0],
						SoapRequest.searchType.TOKEN);

				if (resultMember.equals(getString(R.string.error_membernotexist))) {
					return resultMember;
				}

				// A member of the wrong type gets the generic no-password error, and no profile is
				// fetched.
				if (!soapRequest.checkMemberType((String) resultMember)) {
					return getString(R.string.error_register_nopw_error);
				}

				SoapObject soapObject = soapRequest.requestGetProfile((String) resultMember);

				String profileEmail = "";
				String profileDOB = "";
				String profileMobile = "";
				boolean emailMatch = false, dobMatch = false, mobileNoMatch = false;

				// Absent properties stay empty: an empty email matches only an empty input, and an
				// empty birthdate leaves dobMatch false.
				if (soapObject.hasProperty("birthdate")) {
					profileDOB = soapObject.getPropertyAsString("birthdate");
				}
				if (soapObject.hasProperty("email")) {
					profileEmail = soapObject.getPropertyAsString("email");
				}
				if (soapObject.hasProperty("mobile-phone")) {
					profileMobile = soapObject.getPropertyAsString("mobile-phone");
				}

				// Email and mobile are compared ignoring case, against the text currently in the
				// form.
				if (profileEmail.equalsIgnoreCase(emailAddress.getText().toString())) {
					emailMatch = true;
				}
				// for JAPAN, Mobile Number is not used as a field.
				if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
					mobileNoMatch = true;
				} else if (profileMobile.equalsIgnoreCase(mobileNumber.getText().toString())) {
					mobileNoMatch = true;
				}
				// compare day, month and year of the server birthdate with the picked date
				if(!profileDOB.equals("")) {
					// The deprecated Date getters work in the default time zone, and day, month
					// and year must all be equal.
					Date serverDate = DateTimeUtil.dateStringtoDateUTC(profileDOB);
					Date dialogDate = myCalendar.getTime();
					if (serverDate.getDate() == dialogDate.getDate() &&
							serverDate.getMonth() == dialogDate.getMonth() &&
							serverDate.getYear() == dialogDate.getYear()
							) {
						dobMatch = true;
					}
				}

				LogUtil.L(String.format("%s %s %s %s %s %s", profileEmail, profileDOB, profileMobile, emailMatch, dobMatch, mobileNoMatch));
				if(mobileNoMatch && dobMatch && emailMatch) {
					status = soapRequest.requestCreatePw(params[0], params[1], (String) resultMember);
				}else {
					// Only the first failure is reported, checked in the order mobile, birth date,
					// email.
					if(!mobileNoMatch) {
						return getString(R.string.error_login_forgotpw_mobilenotmatch);
					}
					if(!dobMatch) {
						return getString(R.string.error_login_forgotpw_dobnotmatch);
					}
					if(!emailMatch) {
						return getString(R.string.error_login_forgotpw_emailnotmatch);
					}
				}
			} catch (Exception e) {
				// Any exception becomes the result, so onPostExecute can show its message.
				return e;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// If the fragment is no longer attached, it returns before touching the dialog or
			// showing a Crouton.
			if (getActivity() == null) {
				return;
			}
			progressDialog.dismiss();
			if(result instanceof Exception) {
				Crouton.makeText(getActivity(), getString(R.string.error_header) + ((Exception)result).getMessage(), Style.ALERT).show();
			}else if(result instanceof Boolean) {
				if ((Boolean)result) {
					FlurryAgent.logEvent("Password is created");
					Crouton.makeText(getActivity(), getString(R.string.success_password_created), Style.CONFIRM).show();
				}
			}else if(result instanceof String) {
				Crouton.makeText(getActivity(), getString(R.string.error_header) + result, Style.ALERT).show();
			}
		}
	}
}
