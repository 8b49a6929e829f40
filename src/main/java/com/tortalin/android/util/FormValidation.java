/*
 * Checks one form field value against a rule picked by an integer key and returns a localized
 * error message, or an empty string when the value passes. Each case first tests for an empty
 * value and, for most keys, then matches the whole string against a regular expression, an Android
 * Patterns matcher or an age cutoff. validationSetError runs the same check and shows or clears
 * the result on an EditText, so callers get both the on-screen message and a boolean.
 */
package com.tortalin.android.util;

import android.content.Context;
import android.widget.EditText;

import com.pritarel.capitastar.china.R;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class FormValidation {
	
	/**
	 * Keys for validate; each value selects one switch case, and a key with no case falls through
	 * the switch and returns an empty string, so it always passes.
	 */
	public static final int IC = 0,PW = 1,CFM_PW = 2,EMAIL = 3,PHONE = 4,POSTAL = 5,UNIT = 6,
			NAME = 7,DOB = 8,PHONE_CHINA = 9,IC_CHINA = 10,PHONE_JAPAN = 11,POSTAL_JAPAN = 12,
			ADDRESS = 13,VEHICLE_IU = 14,EMAIL_JAPAN = 15,DOB_JAPAN = 16;
	
	/**
	 * Each case calls equals on validate_string, so a null value throws for any listed key.
	 */
	public static String validate(Context mContext, String validate_string, int validate_key){
		
		String errorString = "";
		switch(validate_key){
		
		case IC:	//IC
			if(validate_string.equals(""))
				errorString = mContext.getString(R.string.error_register_validate_emptyic);
			break;
		case PW:	//PW
			if(validate_string.equals(""))
				errorString = mContext.getString(R.string.error_register_validate_emptypw);
			break;
		// Only emptiness is checked here, and it reuses the password-empty message.
		case CFM_PW:	//CFM_PW
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptypw);
			}
			break;
		case EMAIL:	//EMAIL
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyemail);
			}else{
				// matches requires the whole string to fit the platform email pattern, not just a
				// substring of it.
				Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
				if(!emailPattern.matcher(validate_string).matches())
					errorString = mContext.getString(R.string.error_register_validate_invalidemail);
			}
			break;
		case PHONE:	//PHONE
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyphone);
			}else{
				Pattern phonePattern = android.util.Patterns.PHONE;
				if(!phonePattern.matcher(validate_string).matches())
					errorString = mContext.getString(R.string.error_register_validate_invalidphone);
			}
			break;
		case POSTAL:	//POSTAL
			// Exactly six digits: "123456" passes, while "12345" and "12 3456" fail.
			String postal_regex = "\\d{6}";
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptypostal);
			}else{
				if(!Pattern.matches(postal_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_invalidpostal);
			}
			break;
		case UNIT:	//UNIT
			if(validate_string.equals(""))
				errorString = mContext.getString(R.string.error_register_validate_emptyunit);
			break;
		case NAME:	//NAME
			if(validate_string.equals(""))
				errorString = mContext.getString(R.string.error_register_validate_emptyname);
			break;
		case DOB:	//DOB
			// A two-digit day 01 to 31, a two-digit month 01 to 12 and a year starting 19 or 20,
			// each part separated by a hyphen, space, slash or dot; the two separators need not be
			// the same character.
			String dob_regex = "^(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d{2}$";
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptydate);
			}else{
				if(!Pattern.matches(dob_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_invaliddate);
			}
			break;
			
		case PHONE_CHINA: //PHONE_CHINA
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyphone);
			}else{
				// Eleven digits in all, the first being 1.
				String phone_china_regex = "^1{1}\\d{10}";
				if(!Pattern.matches(phone_china_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_chinaphone);
			}
			break;
		case IC_CHINA: //IC_CHINA
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyic);
			}else{
				// Seventeen digits followed by one word character (letter, digit or underscore),
				// 18 characters in all.
				String ic_china_regex = "\\d{17}\\w";
				if(!Pattern.matches(ic_china_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_chinaic);
			}
			break;

		case PHONE_JAPAN: //PHONE_JAPAN
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyphone);
			}else{
				// Eleven digits with no separators, where the first and third digits are 0.
				String phone_japan_regex = "0\\d0\\d{4}\\d{4}";
				if(!Pattern.matches(phone_japan_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_japanphone);
			}
			break;
			
		case POSTAL_JAPAN:	//POSTAL_JAPAN
			// Three digits, a hyphen, then four digits, such as "123-4567".
			String postal_japan_regex = "\\d{3}-\\d{4}";
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptypostal);
			}else{
				if(!Pattern.matches(postal_japan_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_japanpostal);
			}
			break;
			
		case EMAIL_JAPAN:	//EMAIL_JAPAN
			String email_japan_regex = "([A-Za-z0-9\\+_\\-\\.\\?]+)@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,6}";  
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptyemail);
			}else{
				if(!Pattern.matches(email_japan_regex, validate_string) ){
					errorString = mContext.getString(R.string.error_register_validate_invalidemail);
				}
			}
			break;
			
		case ADDRESS:	//ADDRESS
			if(validate_string.equals(""))
				errorString = mContext.getString(R.string.error_register_validate_emptyaddress);
			break;
			
		case VEHICLE_IU:	//VEHICLE_IU
			String vehicle_iu_regex = "\\d{10}";
			// An empty value is accepted here, so this field is optional; a non-empty one must be
			// exactly ten digits.
			if(!validate_string.equals("")){
				if(!Pattern.matches(vehicle_iu_regex, validate_string))
					errorString = mContext.getString(R.string.error_register_validate_vehicleiu);
			}
			break;
			
		case DOB_JAPAN:	//DOB_JAPAN
			if(validate_string.equals("")){
				errorString = mContext.getString(R.string.error_register_validate_emptydate);
			}else{
				// If the parsed date is null, setTime throws, the exception is printed and
				// dob_time keeps the current time, so the year difference is 0 and the under-16
				// message is returned.
				Date date_of_birth =  DateTimeUtil.backparse_date_jap_to_date(validate_string);
				Calendar current_time = Calendar.getInstance();
				Calendar dob_time = Calendar.getInstance();
				try{
					dob_time.setTime(date_of_birth);  
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				// Rejects anyone under 16 by year, then month, then day: a year difference of 17
				// passes at once, 15 fails, and exactly 16 fails only if the birth month is later
				// in the year or is the same month with a later day. Both Calendar.MONTH values
				// are zero-based, so comparing them directly is consistent.
				if(current_time.get(Calendar.YEAR) - dob_time.get(Calendar.YEAR) <= 16){
					if(current_time.get(Calendar.YEAR) - dob_time.get(Calendar.YEAR) < 16){
						errorString = mContext.getString(R.string.register_age16_alert_text);
					}else{
						if(current_time.get(Calendar.MONTH) <= dob_time.get(Calendar.MONTH)){
							if(current_time.get(Calendar.MONTH) < dob_time.get(Calendar.MONTH)){
								errorString = mContext.getString(R.string.register_age16_alert_text);
							}else{
								if(current_time.get(Calendar.DAY_OF_MONTH) < dob_time.get(Calendar.DAY_OF_MONTH))
									errorString = mContext.getString(R.string.register_age16_alert_text);
							}
						}
					}
				}
				
			}
			break;
		}
		
		return errorString;
	}
	
	/**
	 * Returns true and clears any shown error with setError(null) when validate gives an empty
	 * string; otherwise puts that message on target_edittext and returns false.
	 */
	public static boolean validationSetError(Context mContext, String validate_string, int validate_key, EditText target_edittext){
		String error = FormValidation.validate(mContext, validate_string, validate_key);
		
		boolean validate_result = true;
		if(!error.equals("")){
			validate_result = false;
			target_edittext.setError(error);
		}else{
			target_edittext.setError(null);
		}
		
		return validate_result;
	}

}
