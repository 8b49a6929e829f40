/*
 * Runs the login screen. The user enters an ID (a mobile number or IC/passport, depending on the
 * current store's ID type) and a password; these are validated, and a background SOAP login
 * starts. The login task first fetches the member's token by ID, then logs in with that token and
 * the password. It returns an Exception, a Boolean or the member-not-exist message. On success,
 * the ID and a loginCheck flag are saved in the CapitastarLogin preferences, and the screen moves
 * to the target chosen by the from_class argument. Buttons lead to the create-password,
 * forgot-password and store-specific registration screens, and the country spinner opens a
 * selection dialog.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.NetworkPingAsync;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.baidupush.Utils;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.FormValidation;
import com.tortalin.android.util.KeyboardUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class LoginMain extends BaseFragment implements View.OnClickListener,TextView.OnEditorActionListener {
	
	private View view; 
	Button forgetpw, login_submit, nopw, notmember;
	EditText ic, password;
	Spinner country_spinner;
	/**
	 * Read from the from_class argument and 0 when there are no arguments; after login, 1 to 4
	 * pick Offers, MyStars, ScanReceipt or MyCardsFragment, 5 restarts the main activity, and any
	 * other value goes home.
	 */
	int from_class;
	/**
	 * Kept as fields because onPostExecute stores ic_str in preferences after the task finishes.
	 */
	String ic_str, pw_str;
	private TextView ic_label;
	/**
	 * Static, so the preference objects are shared by every LoginMain instance; they are
	 * reassigned on each successful login.
	 */
	private static SharedPreferences sharedPref;
	private static SharedPreferences.Editor prefEditor;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.activity_login_main, container, false);
				
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login));
			Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login), "fonts/HelvLight-Regular.ttf");
		
		// When already logged in, the form is hidden and this fragment is popped and removed. The
		// view is still set up and returned, so the code below runs either way.
		if (CapitastarConfig.loginCheck(getActivity())) {
						
			view.findViewById(R.id.sv_login_main).setVisibility(View.INVISIBLE);
			
			FragmentManager fragmentManager = getFragmentManager();
		    fragmentManager.popBackStack();
		    fragmentManager.beginTransaction().remove(this).commit();
		    
		}
		
		initUI(view);
		
		if (getArguments() != null) {
			from_class = getArguments().getInt("from_class");
		}
		
		// In this environment the fields are prefilled for the current store; nothing is submitted
		// automatically.
		if (CapitastarConst.ENVIRON_FLAG == 2) {
			autoLogin(CapitastarConst.CAPITA_STORE);
		}
		
		return view;
	}
	
	
	private void initUI(View rootV) {
		
		nopw = (Button) rootV.findViewById(R.id.b_login_main_nopw);
		nopw.setOnClickListener(this);
		
		forgetpw = (Button) rootV.findViewById(R.id.b_login_main_forgetpw);
		forgetpw.setOnClickListener(this);
		
		notmember = (Button) rootV.findViewById(R.id.b_login_main_notmember);
		notmember.setOnClickListener(this);
		
		ic_label = (TextView) rootV.findViewById(R.id.label_et_login_main_ic);
		ic = (EditText) rootV.findViewById(R.id.et_login_main_ic);
		ic.setOnEditorActionListener(this);
		// Stores whose ID type is MOBILE get a phone keyboard and mobile labels; every other ID
		// type takes plain text.
		if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getIDType() == CapitastarConst.CapitaStoreEnumIDType.MOBILE) {
			ic.setHint(getString(R.string.login_mobile));
			ic_label.setText(getString(R.string.login_mobile));
			ic.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			ic.setHint(getString(R.string.login_ic_passport));
			ic_label.setText(getString(R.string.login_ic_passport));
			ic.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		password = (EditText) rootV.findViewById(R.id.et_login_main_pw);
		password.setOnEditorActionListener(this);
		
		login_submit = (Button) rootV.findViewById(R.id.b_login_main_submit);
		login_submit.setOnClickListener(this);
		// Country Spinner

		country_spinner = (Spinner) rootV.findViewById(R.id.country_spinner);
		// The spinner only displays the current country: the touch listener returns true for every
		// event, so the dropdown never opens, and releasing a touch opens the selection dialog
		// instead.
		country_spinner.setClickable(false);
		country_spinner.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch( View v, MotionEvent event )
	        {
				if( event.getAction() == MotionEvent.ACTION_UP )
	            {
	            	// open the country selection dialog
	            	CountrySelectionDialogFragment dialogFragment = new CountrySelectionDialogFragment();
	            	dialogFragment.show(getFragmentManager().beginTransaction(), "dialog");
	            	dialogFragment.setCancelableSetting(true);
		            // A new LoginMain instance is handed to the dialog along with the cancel
		            // setting.
		            dialogFragment.setOverrideCurrentFragment(new LoginMain());
	            }
	            
	            return true;
	        }			
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		checkForCrashes();
		
		// The country enum's value is used directly as the spinner position, so the spinner
		// entries must follow the same order as those values.
		int selection = CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getCountry().getValue();
		
		country_spinner.setSelection(selection);
		
		// Warns with a persistent crouton when there is no connection, so the problem shows before
		// the user tries to log in.
		if (!NetworkManager.isConnected(getActivity())) {
        	AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage));
        }
	}
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() { 
				return true;
			}
		});
	}
    
	
	@Override
	public void onClick(View v) {
		
		Fragment fragment = null;
		
		switch (v.getId()) {
		
	    	case R.id.b_login_main_submit:
	    		
	    		boolean ic_validation;
	    		boolean pw_validation;

	    	    ic_str = ic.getText().toString();
	    	    pw_str = password.getText().toString();
	    		
	    		// validate IC and password
	    		
	    		if (CapitastarConst.CAPITA_STORE==CapitastarConst.CapitaStoreEnum.JAPAN){
	    			ic_validation = FormValidation.validationSetError(getActivity(), ic_str, FormValidation.PHONE, ic);
	    		} else {
	    			ic_validation = FormValidation.validationSetError(getActivity(), ic_str, FormValidation.IC, ic);
	    		}
	    		pw_validation = FormValidation.validationSetError(getActivity(), pw_str, FormValidation.PW, password);
	    		
	    		if ( ic_validation && pw_validation ) {
	    			// Access SOAP to get password confirmation
	    			if (NetworkManager.isConnected(getActivity())) {
	    				new SoapRequestLogin().execute(ic_str, pw_str);
        			}
	    			else {
	    				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage));
	   				}
				}

	    		break;
	    		
	    	case R.id.b_login_main_nopw:
	    		
	    		// Each sub-screen turns off the drawer indicator before it is pushed onto the back
	    		// stack.
	    		Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);
	    		
	    		fragment = new LoginNopw();

	    	    // Insert the fragment by replacing any existing fragment
		    	FragmentManager fragmentManager = getFragmentManager();
		    	FragmentTransaction transaction = fragmentManager.beginTransaction();
		    	transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();        	    	
	    		
	    		FlurryAgent.logEvent("Go to create password screen");
	    		
	    		break;
	    		
	    	case R.id.b_login_main_forgetpw:
	    		
	    		Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);
	    		
	    		fragment = new LoginForgetpw();

	    	    // Insert the fragment by replacing any existing fragment
		    	FragmentManager fragmentManager2 = getFragmentManager();

		    	FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
		    	
		    	transaction2.replace(R.id.content_frame, fragment).addToBackStack(null).commit();

	    		FlurryAgent.logEvent("Go to forgot password screen");
	    		
	    		break;

	    	case R.id.b_login_main_notmember:
	    		
	    		Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);
	    	    // Insert the fragment by replacing any existing fragment
	    	    FragmentManager fm = getFragmentManager();
	    	     
	    		// LoginRegister is the default for any store other than China or Japan; the
	    		// Singapore branch sets the same class.
	    		fragment = new LoginRegister();

	    		if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
	    			LogUtil.L("Singapore Register Form");
		    		fragment = new LoginRegister();
	    		}
	    		else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA) {
	    			LogUtil.L("China Register Form");
		    		fragment = new LoginRegisterChina();
	    		}
	    		else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
	    			LogUtil.L("Japan Register Form");
		    		fragment = new LoginRegisterJapan();
	    		}

	    	    FragmentTransaction ft = fm.beginTransaction();
	    	    ft.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	    	    
	    	    FlurryAgent.logEvent("Go to register account screen");

	    		break;
	    }
	}
	
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Pressing Enter down or the IME Done action in either field acts like tapping the login
        // button. Returning false leaves the editor's own handling of the key in place.
        if( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) ||
                (actionId == EditorInfo.IME_ACTION_DONE) )
        {
        	login_submit.performClick();
        }
        return false;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            
                Intent upIntent = new Intent(getActivity(), Capitastar.class);

                // CLEAR_TOP brings back the existing main activity and closes any activities above
                // it, instead of stacking a new copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                startActivity(upIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	private class SoapRequestLogin extends AsyncTask<String,Void,Object> {
	    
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
	        // Unlike the reset task, this dialog cannot be cancelled, so the login always runs to
	        // onPostExecute.
	        progressDialog.setCancelable(false);
	    }

	    @Override
	    protected Object doInBackground(String... params) {
	    	try {
	    	    KeyboardUtil.hideSoftKeyboard(getActivity());
		    	
		    	SoapRequest soapRequest = new SoapRequest(LoginMain.this.getActivity());

		    	// A null token or the not-exist message both return that message string, which
		    	// onPostExecute matches to start NetworkPingAsync.
		    	String loginToken = soapRequest.requestSearchProfileGetField(LoginMain.this.getActivity(), params[0], SoapRequest.searchType.TOKEN);
	    	    
		    	if(loginToken==null || loginToken.equals(LoginMain.this.getString(R.string.error_membernotexist))){
		    		return LoginMain.this.getString(R.string.error_membernotexist);
		    	}
		    	
		    	// A non-null member array means the login succeeded; a null array falls through to
		    	// return false, which shows the generic error.
		    	String[] member = soapRequest.requestLogin(loginToken, params[1]);
		    	if ( member != null ) return true;

	    	} catch (NetworkUtil.NetworkDownException e) {
	    		// Both catch blocks return the exception itself, so its message is appended to the
	    		// error header on the UI thread.
	    		return e;
	    	} catch (Exception e) {
	    		return e;
	    	}
	    	
	    	return false;
	    }

	    @Override
	    protected void onPostExecute(Object object) {
	        super.onPostExecute(object);
	        progressDialog.dismiss();

	        if( object instanceof Exception ) {
	            Crouton.makeText(
                        getActivity(),
                        new StringBuilder(getString(R.string.error_header))
                                .append(((Exception)object).getMessage()).toString(),
                        Style.ALERT
                ).show();
	        }
	        else if( object instanceof Boolean ) {
	            if ((Boolean)object) {
	            	FlurryAgent.logEvent("User is logged in");
		        	
	            	Crouton.makeText(
		            		getActivity(),
		            		getString(R.string.success_login),
		                    Style.CONFIRM
		                    ).show();
		        	
	            	// Delete Baidu Info
	            	if (CapitastarConst.CAPITA_STORE!=CapitastarConst.CapitaStoreEnum.CHINA) {
	            		Utils.deleteBaiduFolder(getActivity());
	            	}

	    			// Saves the ID, an empty password and loginCheck set to true; commit writes
	    			// synchronously before navigation begins.
	    			sharedPref = getActivity().getSharedPreferences(
						      "CapitastarLogin", Context.MODE_PRIVATE);
	    			prefEditor = sharedPref.edit();
	    			prefEditor.putString("ic", ic_str);
	    			prefEditor.putString("password", "");
	    			prefEditor.putBoolean("loginCheck", true);
	    			prefEditor.commit();
	            	
	    			Fragment fragment = null;
	            	
	            	// For example, from_class 3 replaces the content frame with ScanReceipt, while
	            	// 5 starts the main activity with the extra and finishes this one, leaving
	            	// fragment null so no transaction runs.
	            	if (from_class==1) {
	            		fragment = new Offers();
	            	} else if (from_class==2) {
	            		fragment = new MyStars();
	            	} else if (from_class==3) {
	            		fragment = new ScanReceipt();
	            	} else if (from_class==4) {
	            		fragment = new MyCardsFragment();
	            	} else if (from_class==5){
						Intent upIntent = new Intent();
		            	upIntent.setClass(getActivity(), Capitastar.class);
		            	upIntent.putExtra("from_class", 5);
		            	startActivity(upIntent);
		            	getActivity().finish();
	            	} else {
	            		fragment = new CapitastarHome();
	            	}

			    	FragmentManager fragmentManager = getFragmentManager();

					try {
		            	// A null fragment occurs only in the from_class 5 case; any exception from
		            	// the transaction is printed and the drawer is still opened.
		            	if (fragment != null) {
				    		fragmentManager.beginTransaction()
					    	.replace(R.id.content_frame, fragment)
					    	.addToBackStack(null)
					    	.commit();	
		            	}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			    	
		    		Capitastar.openDrawer();
		            
	            } else {
	            	Crouton.makeText(
	            			getActivity(),
	            			getString(R.string.error_header) + getString(R.string.error_generic_header),
	            			Style.ALERT
	            			).show();
	            }
	            
	        } 
	        else if( object instanceof String && object.equals(getString(R.string.error_membernotexist)) ) {
	        	// When connected, the not-exist message is passed to NetworkPingAsync; when
	        	// offline, only the network message is shown.
	        	if(NetworkManager.isConnected(getActivity())){
		    		String memCheckMobile = object.toString();
	        		new NetworkPingAsync(LoginMain.this.getActivity(), memCheckMobile).execute();	        			
	        	}
	        	else{
	        		Crouton.makeText(
	        				LoginMain.this.getActivity(),
		            	getString(R.string.networkMessage),
		                Style.ALERT
		                ).show();
	        	}
	        } 
	    }
	}
	
	/**
	 * Fills the ID and password fields with fixed values chosen by store; the user still has to
	 * submit.
	 */
	protected void autoLogin(CapitastarConst.CapitaStoreEnum country) {
		String username_str,password_str;
	    
		switch (country) {
			case CHINA:
				username_str = "T000000A";
				password_str = "YOUR_TEST_PASSWORD";
				break;
			case JAPAN:
				username_str = "00000000000";
				password_str = "YOUR_TEST_PASSWORD";
				break;
			default:
				username_str = "xx000000a";
				password_str = "YOUR_TEST_PASSWORD";
				break;
		} 
		ic.setText(username_str);
		password.setText(password_str);
		
	}
}
