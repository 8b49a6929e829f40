/*
 * Runs the password-reset form. The user enters an ID, which is checked as a phone number for the
 * Japan store and as an IC otherwise, plus an email; the submit menu action then starts a
 * background task. That task looks up the member's stored email and token, checks the member type,
 * and sends the reset request only when every check passes. The task returns an Exception, a
 * Boolean or an error String, and onPostExecute picks the crouton message by that type. One
 * specific exception message also opens the no-password screen.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.util.FormValidation;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class LoginForgetpw extends BaseFragment implements View.OnClickListener {
	
    /**
     * Kept in a field so the progress dialog's cancel listener can cancel the running task; it is
     * replaced by a new task on each valid submit.
     */
    private SoapForgotPw soapForgotPwAsynTask;
    EditText ic, email;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		// Both layouts must provide the et_forgotpw_ic and et_forgotpw_email views, because initUI
		// looks them up by these IDs whichever store is active.
		if (CapitastarConst.CAPITA_STORE==CapitastarConst.CapitaStoreEnum.JAPAN){
			view = inflater.inflate(R.layout.activity_login_forgetpw_japan, container, false);
		} else {
			view = inflater.inflate(R.layout.activity_login_forgetpw, container, false);
		}
		
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login_forgotpw_title));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login_forgotpw_title), "fonts/HelvLight-Regular.ttf");
		
		initUI(view);
		
		// Without this, onCreateOptionsMenu is not called and the submit action never appears.
		setHasOptionsMenu(true);
	    
	    return view;
	}
	
	private void initUI(View rootV) {
		ic = (EditText) rootV.findViewById(R.id.et_forgotpw_ic);
		email = (EditText) rootV.findViewById(R.id.et_forgotpw_email);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}
	
	private void checkForCrashes() {
		// Runs on every resume and uploads stored crash reports automatically, without asking the
		// user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() { 
				return true;
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.register_context_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				break;
			case R.id.action_submit:
				String ic_str = ic.getText().toString();
				String email_str = email.getText().toString();
				boolean ic_validation, email_validation;
				
				// validate IC and email
				
				if (CapitastarConst.CAPITA_STORE==CapitastarConst.CapitaStoreEnum.JAPAN){
					// Both validations run before the && test, so an invalid ID and an invalid
					// email each get their error set in the same tap.
					ic_validation = FormValidation.validationSetError(getActivity(), ic_str, FormValidation.PHONE, ic);
				} else {
					ic_validation = FormValidation.validationSetError(getActivity(), ic_str, FormValidation.IC, ic);
				}
	    		email_validation = FormValidation.validationSetError(getActivity(), email_str, FormValidation.EMAIL, email);
	    		
	    		if ( ic_validation && email_validation ) {
	    			// A fresh task is needed for each submit because an AsyncTask instance can be
	    			// executed only once.
	    			soapForgotPwAsynTask = new SoapForgotPw();
	    			soapForgotPwAsynTask.execute(ic_str, email_str);
				}

				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private class SoapForgotPw extends AsyncTask<String,Void,Object> {
	    
	    ProgressDialog progressDialog;

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        progressDialog = ProgressDialog.show(
	                getActivity(),
	                null,
	                getString(R.string.loading)
	        );
	        // Cancelling the dialog cancels the task with interruption, so AsyncTask skips
	        // onPostExecute and no result message is shown.
	        progressDialog.setCancelable(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialogInterface) {
	                soapForgotPwAsynTask.cancel(true);
	            }
	        });
	    }

	    @Override
	    protected Object doInBackground(String... params) {
	    	
	    	// Starts as the email found in the member's profile, then may be replaced by the reset
	    	// result or an error message; if no branch below matches, the looked-up value itself
	    	// is returned and shown as the error. For example, a member with no email gets the
	    	// no-email message here, capitastar_member is true, no branch changes it, and that
	    	// message is displayed after the error header.
	    	Object returnField = null;
	        
	    	SoapRequest soapRequest = new SoapRequest(LoginForgetpw.this.getActivity());
	        try {
	 	    	// check ic exist first
	        	boolean member_exists = soapRequest.requestSearchProfile(LoginForgetpw.this.getActivity(), params[0]);
	        	returnField = soapRequest.requestSearchProfileGetField(LoginForgetpw.this.getActivity(), params[0], SoapRequest.searchType.EMAIL);
	        	String memberType = soapRequest.requestSearchProfileGetField(LoginForgetpw.this.getActivity(), params[0], SoapRequest.searchType.TOKEN);
	        	boolean capitastar_member = false;
	        	// The member type is checked only when the token lookup found a member; otherwise
	        	// capitastar_member stays false and the result becomes the not-valid message.
	        	if (!memberType.equals(LoginForgetpw.this.getString(R.string.error_membernotexist))) {
	        		capitastar_member = soapRequest.checkMemberType(memberType);
			    }
	        	// The reset is sent only when the profile exists, has a real email (not empty and
	        	// not one of the two error messages) and belongs to a valid member type; its
	        	// result is expected to be a Boolean.
	        	if (member_exists && returnField != null && !((String)returnField).equals(LoginForgetpw.this.getString(R.string.error_register_noemail_msg)) && !((String)returnField).equals(LoginForgetpw.this.getString(R.string.error_membernotexist)) && !((String)returnField).equals("") && capitastar_member) {
	        			returnField = soapRequest.requestForgotPw(params[0], params[1]);
		        } else if (!capitastar_member) {
	        		returnField = LoginForgetpw.this.getString(R.string.error_member_not_valid);
  	        	} else if (returnField == null || ((String)returnField).equals("")) {
	 	        	returnField = LoginForgetpw.this.getString(R.string.error_login_forgotpw_failedreset);
		        }
	        	
	    	} catch (Exception e) {
	    		// Any failure is passed as the result so onPostExecute, on the UI thread, can
	    		// report it.
	    		returnField = e;
	    	}
	 	    return returnField;
	    }

	    @Override
	    protected void onPostExecute(Object object) {
	        super.onPostExecute(object);
	        progressDialog.dismiss();

	        // The generic failure message is shown for every exception; the message check below
	        // only decides whether to navigate as well.
	        if(object instanceof Exception) {
	            Crouton.makeText(
	            		LoginForgetpw.this.getActivity(),
	                    new StringBuilder(LoginForgetpw.this.getString(R.string.error_header))
	                            .append(LoginForgetpw.this.getString(R.string.error_forgot_password_failed)).toString(),
	                    Style.ALERT
	                    ).show();
	            
	            // Shift to NO PASSWORD FRAGMENT 
	    		if (getActivity().getString(R.string.error_soap_error7_forgotpw).equals(((Exception) object).getMessage())) {
	    			// Replaces the content frame with the no-password screen and adds the change
	    			// to the back stack, so Back returns to this form.
	    			Fragment fragment = new LoginNopw();
			    	FragmentManager fragmentManager = getFragmentManager();
			    	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	    		}
	        } 
	        else if(object instanceof Boolean) {
	        	if ((Boolean)object) {
	        		FlurryAgent.logEvent("Password reset is successful");
	        		Crouton.makeText(
		            		LoginForgetpw.this.getActivity(),
		            		LoginForgetpw.this.getString(R.string.success_login_forgotpw_reset),
		                    Style.CONFIRM
		                    ).show();
		        } else {
		        	Crouton.makeText(
		            		LoginForgetpw.this.getActivity(),
		            		LoginForgetpw.this.getString(R.string.error_login_forgotpw_failedreset),
		                    Style.ALERT
		                    ).show();
		        }
	        } else if(object instanceof String) {
	        	// Error strings, such as the not-valid, failed-reset or looked-up error messages,
	        	// are shown after the common error header.
	        	Crouton.makeText(
	            		LoginForgetpw.this.getActivity(),
	            		new StringBuilder(LoginForgetpw.this.getString(R.string.error_header)).append(object).toString(),
	                    Style.ALERT
	                    ).show();
	        } 
	    }
	}
	
}
