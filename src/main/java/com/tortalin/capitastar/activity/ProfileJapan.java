/*
 * Shows and edits a user profile in the Japanese address format. It builds on Profile by adding a
 * postal code and two address lines, and it hides the IC and unit rows. The save menu item toggles
 * the form: the first press enables the fields, and the second press validates them, builds a
 * SoapObject and submits it through SoapUpdateProfile. The profile-load callbacks fill the address
 * fields and set FLAG_FOREIGNER when both the address and the postal code are empty. That flag
 * later decides whether the postal code and address are validated. initUI must bind the fields
 * before any callback writes to them.
 */
package com.tortalin.capitastar.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.util.FormValidation;
import com.tortalin.capitastar.model.UserModel;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ProfileJapan extends Profile {

	public static final String TAG = ProfileJapan.class.getSimpleName();
	/**
	 * Holds Japanese postal entries; nothing in this class reads or fills it.
	 */
	private ArrayList<String> jp_Postal = new ArrayList<String>();
	private Context context;
	/**
	 * Bound in initUI; enabled only while editing_mode is true.
	 */
	private EditText postal, address1, address2;
	/**
	 * Shown or hidden by OnGetProfilePostExec, depending on whether the profile counts as a
	 * foreigner's.
	 */
	private TableRow tbr_profile_address1, tbr_profile_address2;

	String m_postalCodeString = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		// Assigns the inherited view field, which is returned to the framework and passed to
		// initUI.
		view = inflater.inflate(R.layout.activity_profile_japan, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_profile));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_profile), "fonts/HelvLight-Regular.ttf");

		// initUI binds the view fields before the inherited load callbacks try to set their text.
		initUI(view);
		imageInit();
		// Without this, the framework would not route the home and save actions to
		// onOptionsItemSelected.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void initUI(View view) {
		// Runs the inherited setup first, then binds the Japan-only fields and hides the inherited
		// IC and unit rows.
		super.initUI(view);

		postal = (EditText) view.findViewById(R.id.et_profile_postal);
		
		// postal code formatting: insert or remove the dash after the third character
		postal.addTextChangedListener(new TextWatcher() {
		    // Holds the length before each edit, so afterTextChanged can tell typing from
		    // deleting.
		    int len = 0; 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            len = s.length();
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	        }

	        public void afterTextChanged(Editable s) {
	            // Typing the third digit: "12" becomes "123", so length 3 > len 2 and a dash is
	            // appended, giving "123-". The append re-enters the watcher at length 4, where
	            // neither branch matches, so it stops.
	            if(s.length() == 3 && s.length() > len){
	                s.append('-');
	            }
	            // Deleting back to three characters: "123-" becomes "123", so length 3 < len 4.
	            // delete(2, 3) then removes the character at index 2, giving "12".
	            if(s.length() == 3 && s.length() < len) {
	            	s.delete(2, 3);
	            }
	        }
		});
		  

		tbr_profile_address1 = (TableRow) view.findViewById(R.id.tbr_profile_address1);
		tbr_profile_address2 = (TableRow) view.findViewById(R.id.tbr_profile_address2);
		address1 = (EditText) view.findViewById(R.id.et_profile_address1);
		address2 = (EditText) view.findViewById(R.id.et_profile_address2);
		
		// This variant has no IC or unit number, so those inherited rows stay hidden.
		tbr_profile_ic.setVisibility(View.GONE);
		tbr_profile_unit.setVisibility(View.GONE);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here fall through to Profile's handler at the end.
		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			getActivity().onBackPressed();
			handled = true;
			break;

		case R.id.action_save:

			// The first press of the same menu item enters edit mode; the next press validates and
			// submits.
			if (!editing_mode) {
				// to edit mode

				tbr_profile_dp.setEnabled(true);
				// The mobile number stays read-only even in edit mode.
				mobile.setEnabled(false);
				email.setEnabled(true);
				postal.setEnabled(true);
				address1.setEnabled(true);
				address2.setEnabled(true);
				pw_old.setEnabled(true);
				pw.setEnabled(true);
				pw_cfm.setEnabled(true);
				sw_email.setEnabled(true);
				sw_sms.setEnabled(true);
				sw_mail.setEnabled(true);

				// The same menu item now acts as Save.
				item.setTitle(getString(R.string.profile_save_button_text));
				editing_mode = true;

			} else {
				// Collects one result per validator; a single false blocks submission.
				ArrayList<Boolean> profile_fields = new ArrayList<Boolean>();
				// Email
				profile_fields.add(FormValidation.validationSetError(getActivity(), email.getText().toString(), FormValidation.EMAIL, email));
				// Postal
				if(!FLAG_FOREIGNER){
					// FLAG_FOREIGNER comes from OnGetProfilePostExec. For foreigners the postal
					// code and address are skipped and any stale errors are cleared instead.
					// address2 is never validated.
					profile_fields.add(FormValidation.validationSetError(getActivity(), postal.getText().toString(), FormValidation.POSTAL_JAPAN, postal));
					// Address ONE
					profile_fields.add(FormValidation.validationSetError(getActivity(), address1.getText().toString(), FormValidation.ADDRESS, address1));
				}else{
					postal.setError(null);
					address1.setError(null);
					address2.setError(null);
				}

				// A fresh request object is built on each save; oldPw and Pw are added only when a
				// password change passes both checks below.
				editInfo = new SoapObject();

				boolean password_input = false;
				boolean password_match = false;

				// All three password boxes empty means no password change, so no password
				// validation runs.
				if ( pw_old.getText().toString().equals("") && pw.getText().toString().equals("") && pw_cfm.getText().toString().equals("")){
					password_input = false;
					pw_old.setError(null);
					pw.setError(null);
					pw_cfm.setError(null);
				} else {
					password_input = true;
					profile_fields.add(FormValidation.validationSetError(getActivity(), pw_old.getText().toString(), FormValidation.PW, pw_old));
					profile_fields.add(FormValidation.validationSetError(getActivity(), pw.getText().toString(), FormValidation.PW, pw));
					profile_fields.add(FormValidation.validationSetError(getActivity(), pw_cfm.getText().toString(), FormValidation.PW, pw_cfm));

					// Mismatch is checked first, then reuse of the old password. For example, pw
					// "abc" with confirm "abd" marks the confirm box and leaves password_match
					// false.
					if (!pw.getText().toString().equals(pw_cfm.getText().toString())) {
						pw_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
						password_match = false;
					} else if (pw.getText().toString().equals(pw_old.getText().toString())) {
						pw.setError(getString(R.string.error_profile_oldpw_same));
						password_match = false;
					} else {
						pw_cfm.setError(null);
						password_match = true;
						
						editInfo.addProperty("oldPw", pw_old.getText().toString());
						editInfo.addProperty("Pw", pw.getText().toString());
					}
				}

				// Extra results from Profile's hook; null adds nothing.
				ArrayList<Boolean> validateResultBeforeSubmit = onValidateBeforeSubmit();
				if (validateResultBeforeSubmit != null) {
					profile_fields.addAll(validateResultBeforeSubmit);
				}
				
				// Because && binds tighter than ||, this submits when every check passed and
				// either a valid password change was entered or no password was entered at all.
				if ( !profile_fields.contains(false) && password_input && password_match || !profile_fields.contains(false) && !password_input ) {

					editInfo.addProperty("email", email.getText().toString());
					// The display dash is stripped before sending, so "123-4567" is sent as
					// "1234567".
					editInfo.addProperty("postal", postal.getText().toString().replace("-", ""));
					editInfo.addProperty("address1", address1.getText().toString());
					editInfo.addProperty("address2", address2.getText().toString());
					
					// The inherited switch states are sent as the strings "true" and "false".
					if (switch_email_status) {
						editInfo.addProperty("switch_email", "true");
					} else {
						editInfo.addProperty("switch_email", "false");
					}
					if (switch_sms_status) {
						editInfo.addProperty("switch_sms", "true");
					} else {
						editInfo.addProperty("switch_sms", "false");
					}
					if (switch_mail_status) {
						editInfo.addProperty("switch_mail", "true");
					} else {
						editInfo.addProperty("switch_mail", "false");
					}
					
					// Only the name is written to the CapitastarLogin preferences; commit writes
					// synchronously.
					sharedPref = getActivity().getSharedPreferences("CapitastarLogin", Context.MODE_PRIVATE);
					prefEditor = sharedPref.edit();

			        prefEditor.putString("name", name.getText().toString());
					prefEditor.commit();
					
					// Profile's hook runs before the asynchronous update task is started with
					// storeProfile and editInfo.
					onBeforeSubmit();
					new SoapUpdateProfile().execute(storeProfile, editInfo);

					// back text mode
					editing_mode = false;

					item.setTitle(getString(R.string.profile_edit_button_text));
					// The fields are locked again right after the task starts, without waiting for
					// its result.
					tbr_profile_dp.setEnabled(false);
					mobile.setEnabled(false);
					email.setEnabled(false);
					postal.setEnabled(false);
					address1.setEnabled(false);
					address2.setEnabled(false);
					pw_old.setEnabled(false);
					pw.setEnabled(false);
					pw_cfm.setEnabled(false);
					sw_email.setEnabled(false);
					sw_sms.setEnabled(false);
					sw_mail.setEnabled(false);

					
				} else {
					// On any failed check the form stays in edit mode so the user can correct the
					// fields.
					Crouton.makeText(this.getActivity(), getString(R.string.error_profile_invalidfields), Style.ALERT).show();
				}

			}

			handled = true;
			break;

		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void OnGetProfilePostExec(SoapObject address_sub, UserModel user) {

		// Only the HOME address fills the form; other address types leave the fields untouched.
		if (address_sub.getPropertyAsString("address-type").equals("HOME")) {

			String address_str = address_sub.getPropertyAsString("address1");
			address_str.replace("![CDATA[", "");
			address_str.replace("]]", "");
			
			// Turns the raw SOAP string into text; the result decides, together with the postal
			// code, whether this is a foreigner profile.
			address_str = SoapRequest.parseResponse(address_str);
			
			// empty address and empty postal code mean a foreigner
			if (address_str.equals("") && SoapRequest.parseResponse(address_sub.getPropertyAsString("postal-code")).equals("")) {
				
				// With the rows hidden and the fields cleared, a later save sends empty postal and
				// address values and skips their validation.
				FLAG_FOREIGNER = true;
				
				tbr_profile_postal.setVisibility(View.GONE);
				tbr_profile_address1.setVisibility(View.GONE);
				tbr_profile_address2.setVisibility(View.GONE);
				
				// Both branches give the password row the same full-width, zero-margin layout.
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				tbr_profile_pw.setLayoutParams(params);
				
				postal.setText("");
				address1.setText("");
				address2.setText("");
				
			} else {
				
				FLAG_FOREIGNER = false;
				
				tbr_profile_postal.setVisibility(View.VISIBLE);
				tbr_profile_address1.setVisibility(View.VISIBLE);
				tbr_profile_address2.setVisibility(View.VISIBLE);
				
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				tbr_profile_pw.setLayoutParams(params);
				
				// parseResponse is applied a second time to the already-parsed address1 text.
				String address1 = SoapRequest.parseResponse(address_str);
				this.address1.setText(address1);
				user.setAddress(address1);
				
				String address2_str = address_sub.getPropertyAsString("address2");
				address2_str.replace("![CDATA[", "");
				address2_str.replace("]]", "");
				
				// address2 is parsed twice in a row, the same way address1 ends up parsed twice.
				String address2 = SoapRequest.parseResponse(SoapRequest.parseResponse(address2_str));
				this.address2.setText(address2);
				user.setAddress2(address2);
				
				String postalCode = SoapRequest.parseResponse(address_sub.getPropertyAsString("postal-code"));
				// Removes any dash first, so "123-4567" becomes "1234567" and is then rebuilt as
				// "123-4567" rather than "123--4567".
				postalCode = postalCode.replace("-", "");
				// Inserts the dash after the third character, e.g. "1234567" becomes "123-4567".
				// Shorter codes are kept as they are.
				if (postalCode.length() >= 3) {
					postalCode = postalCode.substring(0, 3)+"-"+postalCode.substring(3, postalCode.length());
				}
				postal.setText(postalCode);
				// The model keeps the dashed form, while a save strips the dash again.
				user.setPostalCode(postalCode);
				
			}
		}
	}
	
	@Override
	protected void onGetProfileRespond(SoapObject resultObj, UserModel user) {
		
		// Each level of the response is null-checked before it is cast and read.
		if ( resultObj != null ) {
			SoapObject addresses = ((SoapObject) resultObj.getProperty("addresses"));
			if (addresses != null) {
				SoapObject address = ((SoapObject) ((SoapObject) addresses.getProperty("address")));
				if (address != null) {
					String address1 = SoapRequest.parseResponse(address.getPropertyAsString("address1"));
					String address2 = SoapRequest.parseResponse(address.getPropertyAsString("address2"));
					
					// address2 is written only when address1 is non-null; the boxes below are
					// locked in either case.
					if (address1 != null ) {
						this.address1.setText(address1);
						this.address2.setText(address2);
						
						user.setAddress(address1);
						user.setAddress2(address2);
						
					}
					// disable the address edit boxes so the address can't be modified in the customer profile
					this.address1.setEnabled(false);
					this.address2.setEnabled(false);
				}
			}
		}
	}
		
	
	
}
