/*
 * Runs a member registration form with an ID-type choice, a date-of-birth picker, an optional
 * profile photo and a four-level address chain (state, city, district, subdistrict), where each
 * spinner loads its options on first touch through CNAddressAsyncTask. Submitting from the options
 * menu validates the fields and builds the createProfile map, and SoapCheckInfo then searches for
 * an existing member. On a pass the terms dialog is shown, then the consent dialog, and accepting
 * the consent dialog runs SoapCreateProfile, which creates the profile, sets the password, uploads
 * any chosen photo and moves to LoginMain. While the fragment is resumed, a broadcast receiver and
 * LocationUpdate fill nearest_mall, which is sent with the profile when it is non-empty. The
 * consent handler relies on createProfile, which exists only after a submit has passed validation.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.CountryAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.country.CNAddressAsyncTask;
import com.tortalin.android.country.CNAddressCompleteListener;
import com.tortalin.android.country.CountryData;
import com.tortalin.android.image.MaskBitmapDisplayer;
import com.tortalin.android.image.ProfileImageLoader;
import com.tortalin.android.image.ReceiptImage;
import com.tortalin.android.image.SelectImageIntent;
import com.tortalin.android.location.LocationService;
import com.tortalin.android.location.LocationUtil;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.FormValidation;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The fragment is its own click listener for the photo row and all four dialog buttons, and its
 * own checked-change listener for the consent switch.
 */
public class LoginRegisterChina extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	//For multi counties
	private static Map<String, List<CountryData>> country_area_map;
	   private LoadingChinaAddressDictionary loadingChinaAddress;
	   /**
	    * Set to the host activity in onCreateView. The spinner alerts and readFromString use it,
	    * so they only work after the view has been created.
	    */
	   private Context context;
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public LoginRegisterChina(){}
	
	View view;
	
	/**
	 * Bound in initUI. Their text is read at submit time, so this form keeps no separate copy of
	 * the input.
	 */
	EditText name, ic, dob, mobile, email, postal, pw;
	EditText pw_cfm;
	EditText china_address;
	/**
	 * The ID_type position (0 or 1) is copied into m_registerIdType, which chooses the validation
	 * rules and whether the address path is required.
	 */
	Spinner gender, ID_type;
	
	//Path picking
	Spinner stateSpinner;
	Spinner citySpinner;
	Spinner districtSpinner;
	Spinner subdistrictSpinner;
	TableRow tbr_register_state ;
	TableRow tbr_register_city ;
	TableRow tbr_register_district ;
	TableRow tbr_register_subdistrict;
	TableRow tbr_register_address;
	
	/**
	 * dialog holds the terms page and dialog_pdpa holds the consent switch. Both are built again
	 * each time they are shown, so the fields point to the latest instance.
	 */
	Dialog dialog, dialog_pdpa;
	WebView dialog_webview;
	Button dialog_accept_pdpa, dialog_cancel_pdpa, dialog_accept, dialog_decline;
	Switch dialog_switch_pdpa;
	
	private static SharedPreferences.Editor prefEditor;
	private static SharedPreferences sharedPref;
	
	/**
	 * Holds the bitmap to upload. onActivityResult sets it, and SoapCreateProfile reads it only
	 * when photo_select is true.
	 */
	Bitmap crop_image;
	/**
	 * Camera output location returned by SelectImageIntent. It is used when the picker result
	 * turns out to come from the camera.
	 */
	private Uri outputFileUri;

	/**
	 * Built afresh on each valid submit. The consent handler adds "pdpa" to it before passing it
	 * to SoapCreateProfile.
	 */
	HashMap<String, String> createProfile;
	
	Button b_register_dp;
	ImageView iv_register_dp;
	
	TableRow tbr_register_postal,tbr_register_dp, tbr_register_id, tbr_register_email, tbr_register_pw, tbr_register_pw_cfm;
	
	protected Object mActionMode;
	
	// Declare date picker, dialogs & images
	DatePickerDialog.OnDateSetListener date;
	/**
	 * Holds the chosen birth date. It starts at the current time, so the picker first opens on
	 * today.
	 */
	Calendar myCalendar;
	DatePickerDialog dateDialog;
	private ProfileImageLoader imageLoader;
	
	/**
	 * Mirrors the consent switch. It is read when the consent dialog's accept button is pressed.
	 */
	private boolean dialog_switch_pdpa_checked = false;
	/**
	 * Becomes true after any accepted image result and turns on the photo upload in
	 * SoapCreateProfile.
	 */
	private boolean photo_select = false;
	
	// Declare variables
	int m_registerIdType = 0;
	
	// For nearest mall
	private boolean mReceiversRegistered = false;
	/**
	 * An empty string means no mall is known, and then the "nearest_mall" key is left out of the
	 * profile.
	 */
	private String nearest_mall="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initUI must run before autoRegister, because autoRegister writes into the views that
		// initUI binds.
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		view = inflater.inflate(R.layout.activity_login_register_china, container, false);
		
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login_register_title));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login_register_title), "fonts/HelvLight-Regular.ttf");
		
		initDatePicker();
		initUI(view);
		
		imageInit();
		
		setHasOptionsMenu(true);

		// Auto register
		if (CapitastarConst.ENVIRON_FLAG == 2) {
			// Fills the form with test values only when ENVIRON_FLAG equals 2.
			autoRegister(CapitastarConst.CAPITA_STORE);
		}

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the dictionary task when one has been stored. Cancelling with true also
		// interrupts its background thread.
		if(loadingChinaAddress != null){
			loadingChinaAddress.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume so a mall from an earlier location is not submitted. A fresh
		// lookup fills it again.
		nearest_mall = "";
		if (LocationUtil.checkLocationEnabled(getActivity())) {
			// Looks up the nearest mall from stored coordinates right away. Later fixes arrive
			// through msg_receive.
			checkLocation();
		}
		checkForCrashes();

		// Shows a persistent notice only. The form stays usable while offline.
		if (!NetworkManager.isConnected(getActivity())) {
			AlertUtil.persistCrouton(getActivity(), getActivity()
					.getResources().getString(R.string.networkMessage));
		}
		
		// The flag makes sure the receiver is registered once per resume. onPause unregisters it
		// only while the flag is set, because unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		if (!mReceiversRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(LocationService.BROADCAST_ACTION);
			getActivity().registerReceiver(msg_receive, filter);
			mReceiversRegistered = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mReceiversRegistered) {
			getActivity().unregisterReceiver(msg_receive);
			mReceiversRegistered = false;
		}
	}
	
	private void checkLocation() {
		// Stored floats are turned into strings with String.valueOf. A stored -1 becomes "-1.0",
		// and 1.3f becomes "1.3".
		String lat = String.valueOf(CapitastarConfig.getPrefFloat(getActivity(), "locationLat",
				"Location"));
		String lng = String.valueOf(CapitastarConfig.getPrefFloat(getActivity(), "locationLng",
				"Location"));

		// Both coordinates must differ from "-1.0" before the lookup task starts.
		if (!lat.equals("-1.0") && !lng.equals("-1.0")) {
			new LocationUpdate().execute(lat, lng);
		}
	}

	private void checkForCrashes() {
		// Registers the crash reporter. The listener returns true, so pending crash reports upload
		// without asking the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId,
				new CrashManagerListener() {

					@Override
					public boolean shouldAutoUploadCrashes() {
						return true;
					}
				});
	}

	// FOR AUTO REGISTER
	protected void autoRegister(CapitastarConst.CapitaStoreEnum country) {
		// To test the register method for different countries
		String name = "Test Account";
		// The date uses the dd/MM/yyyy text format that updateLabel produces and that submit
		// parses.
		String dob = "03/07/1991";
		String mobile = "99999999";
		String email = "test@example.com";
		String password = "password";
		String cfm_password = "password";
		// Gender position 0 is sent as the male string at submit.
		gender.setSelection(0);

		// - ID Type ----------------------------------------------------------------------------------------------------------------
		ID_type.setSelection(1);
		// --------------------------------------------------------------------------------------------------------------------------

		// - Country-specific setup -------------------------------------------------------------------------------------------------
		// Set country-specific IC values
		String ic = null;
		// The test IC is chosen by country: CHINA and JAPAN get their own values, and every other
		// value falls to the default. Since ID type 1 is selected above, the IC and PHONE rules
		// apply and the address path becomes optional.
		switch(country){
		case CHINA:
			ic = "TESTCAPSTARCN";
			break;
		case JAPAN:
			ic = "TESTCAPSTARJP";
			break;
		default:
			ic = "TESTCAPSTARSG";
			break;
		}
		// --------------------------------------------------------------------------------------------------------------------------

		this.name.setText(name);
		// The fields are set directly, and the user still presses submit to send them.
		this.ic.setText(ic);
		this.dob.setText(dob);
		this.mobile.setText(mobile);
		this.email.setText(email);
		this.pw.setText(password);
		this.pw_cfm.setText(cfm_password);
	}
	// END OF AUTO REGISTER
		
	private void initDatePicker() {
		// Calendar.getInstance gives the current date and time, which becomes the dialog's
		// starting date.
		myCalendar = Calendar.getInstance();
		date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are zero-based, the same as Calendar.MONTH, so monthOfYear is
				// stored unchanged.
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel();
			}
		};
		dateDialog = new DatePickerDialog(getActivity(), date,
				myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		
		// Setting the maximum to now blocks birth dates in the future.
		dateDialog.getDatePicker().setMaxDate(new Date().getTime());
	}

	private void updateLabel() {
		// Locale.US keeps ASCII digits whatever the device locale is. For example, 3 July 1991 is
		// shown as "03/07/1991", which DateTimeUtil.ageCheck and backparse_date later read back.
		String myFormat = "dd/MM/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		dob.setText(sdf.format(myCalendar.getTime()));
	}
	
	private void initUI(View view) {
		
		name = (EditText) view.findViewById(R.id.et_register_name);
		ic = (EditText) view.findViewById(R.id.et_register_ic);

		// Set dob text as datepicker dialog
		dob = (EditText) view.findViewById(R.id.et_register_dob);
		// The date field is filled only through the picker. A tap opens the dialog created in
		// initDatePicker.
		dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.show();
			}

		});

		mobile = (EditText) view.findViewById(R.id.et_register_phone);

		email = (EditText) view.findViewById(R.id.et_register_email);
		postal = (EditText) view.findViewById(R.id.et_register_postal);
		pw = (EditText) view.findViewById(R.id.et_register_password);
		pw_cfm = (EditText) view.findViewById(R.id.et_register_cfmpw);

		gender = (Spinner) view.findViewById(R.id.sp_register_gender);

		iv_register_dp = (ImageView) view.findViewById(R.id.iv_register_dp);
		tbr_register_dp = (TableRow) view.findViewById(R.id.tbr_register_dp);
		// Taps on the photo row go to onClick, which starts the image picker.
		tbr_register_dp.setOnClickListener(this);
		
		tbr_register_id= (TableRow) view.findViewById(R.id.tbr_register_id);
		tbr_register_email= (TableRow) view.findViewById(R.id.tbr_register_email);
		tbr_register_postal= (TableRow) view.findViewById(R.id.tbr_register_postal);
		tbr_register_pw= (TableRow) view.findViewById(R.id.tbr_register_pw);
		tbr_register_pw_cfm= (TableRow) view.findViewById(R.id.tbr_register_pw_cfm);
		tbr_register_state = (TableRow) view.findViewById(R.id.TableRowState);
		tbr_register_city= (TableRow) view.findViewById(R.id.TableRowCity);
		tbr_register_district= (TableRow) view.findViewById(R.id.TableRowDistrict);
		tbr_register_subdistrict= (TableRow) view.findViewById(R.id.TableRowSubDistrict);
		tbr_register_address = (TableRow)view.findViewById(R.id.tbr_register_address);
		// The free-text address row is hidden from the start, yet its text is still sent as
		// "china-address".
		tbr_register_address.setVisibility(View.GONE);
		
		ID_type = (Spinner)view.findViewById(R.id.sp_register_id);
		ID_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 1 hides the postal and address rows and clears the postal text, so an
				// empty postal code is sent. It also clears any error on that field and resets all
				// four address levels.
				if(position == 1){//Second ID type: hide postal code and address fields
					tbr_register_postal.setVisibility(View.GONE);
					tbr_register_state.setVisibility(View.GONE);
					tbr_register_city.setVisibility(View.GONE);
					tbr_register_district.setVisibility(View.GONE);
					tbr_register_subdistrict.setVisibility(View.GONE);
					
					postal.setText("");
					postal.setError(null);
					m_registerIdType = 1;
					// Resetting from level 0 marks every spinner as unloaded, so each one fetches
					// again on its next touch.
					resetAddressFieldByLevel(0);
				}
				else if(position==0){//First ID type: show postal code and address fields
					tbr_register_postal.setVisibility(View.VISIBLE);
					tbr_register_state.setVisibility(View.VISIBLE);
					tbr_register_city.setVisibility(View.VISIBLE);
					tbr_register_district.setVisibility(View.VISIBLE);
					tbr_register_subdistrict.setVisibility(View.VISIBLE);
					
					// Switching back to position 0 shows the rows again and also resets all four
					// levels, because the address becomes required again.
					m_registerIdType = 0;
					resetAddressFieldByLevel(0);
				}
			}
			// In this case, do nothing
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//Path setup
		stateSpinner = (Spinner) view.findViewById(R.id.spinnerState);
		citySpinner = (Spinner) view.findViewById(R.id.spinnerCity);
		districtSpinner = (Spinner) view.findViewById(R.id.spinnerDistrict);
		subdistrictSpinner = (Spinner) view.findViewById(R.id.spinnerSubDistrict);
		china_address = (EditText)view.findViewById(R.id.et_register_address);
		
		// For these spinners, clickable means their list is loaded. onTouch checks this flag, and
		// resetAddressFieldByLevel clears it.
		stateSpinner.setClickable(false);
		stateSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up event can trigger a load, so a single tap starts at most one
				// fetch.
				if(event.getAction() == MotionEvent.ACTION_UP){
						// A fetch runs when there is no adapter, the adapter is empty, or the
						// spinner is marked unloaded after a reset.
						if(stateSpinner.getAdapter() == null || stateSpinner.getAdapter().getCount()<= 0 ||!stateSpinner.isClickable()){
							// Asks for the top-level list with ("COUNTRY","CN"). The listener
							// builds a CountryAdapter from the entry names plus the full
							// CountryData array, marks the spinner loaded and opens its dropdown.
							new CNAddressAsyncTask(getActivity(), new CNAddressCompleteListener() {
								
								@Override
								public void onInitListener() {
									
								}
								
								@Override
								public void onCompleteListener(CountryData[] d) {
									// A null result leaves the spinner unloaded, so the next tap
									// tries again.
									if(d!=null){
										stateSpinner.setClickable(true);
										CountryAdapter countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_list_item_1, getArrayListStringFromCountryMap(d));
										countryAdapter.setCountryDataArray(d);
										stateSpinner.setAdapter(countryAdapter);
										// The tap that started the fetch was consumed, so the
										// dropdown is opened here once the data has arrived.
										stateSpinner.performClick();
									}
								}
							}).execute("COUNTRY","CN");
						}
					// Installed on every finger-up. Choosing a state resets level 1 and everything
					// below it, so city, district and subdistrict reload for the new parent.
					stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							resetAddressFieldByLevel(1);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
				// Returns true, which consumes the touch, while the spinner is unloaded, so the
				// default popup never opens over empty or stale data. Once loaded it returns false
				// and the spinner handles taps normally.
				return v.isClickable() ? false : true;
			}
		});
		
		citySpinner.setClickable(false);
		citySpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
						if(citySpinner.getAdapter() == null || citySpinner.getAdapter().getCount()<= 0 ||!citySpinner.isClickable()){
							// The city list needs a loaded state list. The code system and type
							// code of the selected state become the two query parameters.
							if(stateSpinner.getAdapter() != null && stateSpinner.getAdapter().getCount() > 0){
								int pos = stateSpinner.getSelectedItemPosition();
								String param1 = ((CountryAdapter)stateSpinner.getAdapter()).getCodeSystem(pos);
								String param2 = ((CountryAdapter)stateSpinner.getAdapter()).getTypeCode(pos);
								new CNAddressAsyncTask(getActivity(), new CNAddressCompleteListener() {
									
									@Override
									public void onInitListener() {
										
									}
									
									@Override
									public void onCompleteListener(CountryData[] d) {
										if(d!=null){
											citySpinner.setClickable(true);
											CountryAdapter countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_list_item_1, getArrayListStringFromCountryMap(d));
											countryAdapter.setCountryDataArray(d);
											citySpinner.setAdapter(countryAdapter);
											citySpinner.performClick();
										}
									}
								}).execute(param1,param2);
								
							}else{
								// When the parent level is not loaded, the alert template is
								// filled with a level name string, and nothing is fetched.
								String message = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_city));
								String title = context.getString(R.string.address_alert_title);
								AlertUtil.showDialog(context, title, message);
							}
						}
					citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Choosing a city resets level 2 and below, which are district and
							// subdistrict.
							resetAddressFieldByLevel(2);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
				return v.isClickable() ? false : true;
			}
		});
		districtSpinner.setClickable(false);
		districtSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
						if(districtSpinner.getAdapter() == null || districtSpinner.getAdapter().getCount()<= 0 ||!districtSpinner.isClickable()){
							// Same pattern one level down: the selected city's code system and
							// type code are used to query districts.
							if(citySpinner.getAdapter() != null && citySpinner.getAdapter().getCount() > 0){
								int pos = citySpinner.getSelectedItemPosition();
								String param1 = ((CountryAdapter)citySpinner.getAdapter()).getCodeSystem(pos);
								String param2 = ((CountryAdapter)citySpinner.getAdapter()).getTypeCode(pos);
								new CNAddressAsyncTask(getActivity(), new CNAddressCompleteListener() {
									
									@Override
									public void onInitListener() {
										
									}
									
									@Override
									public void onCompleteListener(CountryData[] d) {
										if(d!=null){
											districtSpinner.setClickable(true);
											CountryAdapter countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_list_item_1, getArrayListStringFromCountryMap(d));
											countryAdapter.setCountryDataArray(d);
											districtSpinner.setAdapter(countryAdapter);
											districtSpinner.performClick();
										}
									}
								}).execute(param1, param2);
								
							}else{
								String message = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_provinces));
								String title = context.getString(R.string.address_alert_title);
								AlertUtil.showDialog(context, title, message);
							}
						}
					districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Choosing a district resets only the subdistrict level.
							resetAddressFieldByLevel(3);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

				}
				return v.isClickable() ? false : true;
			}
		});
		subdistrictSpinner.setClickable(false);
		subdistrictSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
						if(subdistrictSpinner.getAdapter() == null || subdistrictSpinner.getAdapter().getCount()<= 0 ||!subdistrictSpinner.isClickable()){
							// Subdistricts are queried with the selected district's codes. No
							// selection listener is set, because nothing lies below this level.
							if(districtSpinner.getAdapter() != null && districtSpinner.getAdapter().getCount() > 0){
								int pos = districtSpinner.getSelectedItemPosition();
								String param1 = ((CountryAdapter)districtSpinner.getAdapter()).getCodeSystem(pos);
								String param2 = ((CountryAdapter)districtSpinner.getAdapter()).getTypeCode(pos);
								new CNAddressAsyncTask(getActivity(), new CNAddressCompleteListener() {
									
									@Override
									public void onInitListener() {
										
									}
									
									@Override
									public void onCompleteListener(CountryData[] d) {
										if(d!=null){
											subdistrictSpinner.setClickable(true);
											CountryAdapter countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_list_item_1, getArrayListStringFromCountryMap(d));
											countryAdapter.setCountryDataArray(d);
											subdistrictSpinner.setAdapter(countryAdapter);
											subdistrictSpinner.performClick();
										}else{
											// Unlike the upper levels, a null subdistrict result
											// shows a not-found dialog instead of staying silent.
											String message = context.getString(R.string.address_search_nofound_message);
											String title = context.getString(R.string.address_search_title);
											AlertUtil.showDialog(context, title, message);
										}
									}
								}).execute(param1, param2);
								
							}else{
								String message = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_district));
								String title = context.getString(R.string.address_alert_title);
								AlertUtil.showDialog(context, title, message);
							}
						}
				}
				return v.isClickable() ? false : true;
			}
		});
	}
	
	/**
	 * Resets the given level and, through recursion, every deeper level up to 3. For example,
	 * level 2 resets district, then calls with 3 to reset subdistrict, then calls with 4, which
	 * stops.
	 */
	private void resetAddressFieldByLevel(int level){
		if(level <= 3){
			switch(level){
			case 0:
				if(stateSpinner.getAdapter() != null){
					// The adapter is kept but emptied and marked unloaded, so getAdapter stays
					// non-null while the next touch fetches again.
					stateSpinner.setClickable(false);
					((CountryAdapter)stateSpinner.getAdapter()).setCountryDataArray(null);
					((CountryAdapter)stateSpinner.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 1:
				if(citySpinner.getAdapter() != null){
					citySpinner.setClickable(false);
					((CountryAdapter)citySpinner.getAdapter()).setCountryDataArray(null);
					((CountryAdapter)citySpinner.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 2:
				if(districtSpinner.getAdapter() != null){
					districtSpinner.setClickable(false);
					((CountryAdapter)districtSpinner.getAdapter()).setCountryDataArray(null);
					((CountryAdapter)districtSpinner.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 3:
				if(subdistrictSpinner.getAdapter() != null){
					subdistrictSpinner.setClickable(false);
					((CountryAdapter)subdistrictSpinner.getAdapter()).setCountryDataArray(null);
					((CountryAdapter)subdistrictSpinner.getAdapter()).notifyDataSetChanged();
				}
				break;
			}
			resetAddressFieldByLevel(level+1);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void imageInit(){
		// imageloader
		File cacheDir = StorageUtils.getCacheDirectory(getActivity());
		// Shows the placeholder drawable while an image loads or when the URI is empty. It does
		// not cache displayed images, and it draws through MaskBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.register_dp2x)
				.showImageForEmptyUri(R.drawable.register_dp2x)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.resetViewBeforeLoading(true)
				.displayer(new MaskBitmapDisplayer(getActivity()))
				.build();
		
		// more config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getActivity()))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		// Uses the instance returned by ProfileImageLoader.getInstance_2, initialised with the
		// configuration above. onActivityResult then uses it to show the chosen photo.
		imageLoader = ProfileImageLoader.getInstance_2();

		imageLoader.init(config);
	}
	
	private void showTNCDialog(String URL) {
		// custom dialog
		dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		// initUIDialog looks views up inside this layout, so it has to run after setContentView.
		dialog.setContentView(R.layout.android_tnc_webview);

		initUIDialog(dialog);
		// Set webview
		loadURL(URL);

		dialog.setCancelable(true);
		// The current window attributes are copied, widened to MATCH_PARENT in both directions,
		// and applied after show() so the dialog fills the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	private void initUIDialog(Dialog dialog) {
		dialog_webview = (WebView) dialog.findViewById(R.id.wv_register_tnc);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to a browser.
		dialog_webview.setWebViewClient(new WebViewClient());
		dialog_webview.getSettings().setJavaScriptEnabled(true);
		dialog_webview.getSettings().setBuiltInZoomControls(true);

		// Hide zoom control
		dialog_webview.getSettings().setDisplayZoomControls(false);

		dialog_accept = (Button) dialog.findViewById(R.id.b_register_tnc_accept);
		// Accept closes this dialog and opens the consent dialog. Decline only closes it.
		dialog_accept.setOnClickListener(this);

		dialog_decline = (Button) dialog
				.findViewById(R.id.b_register_tnc_decline);
		dialog_decline.setOnClickListener(this);
	}

	private void showPDPADialog() {
		// custom dialog
		dialog_pdpa = new Dialog(getActivity(), R.style.FullHeightDialog);
		// Shown only after the terms are accepted. Accepting here is the step that sends the
		// profile.
		dialog_pdpa.setContentView(R.layout.android_pdpa_webview);

		initUIPDPADialog(dialog_pdpa);

		dialog_pdpa.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog_pdpa.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog_pdpa.show();
		dialog_pdpa.getWindow().setAttributes(lp);
	}

	private void initUIPDPADialog(Dialog dialog) {

		dialog_accept_pdpa = (Button) dialog.findViewById(R.id.b_register_pdpa_accept);
		dialog_accept_pdpa.setOnClickListener(this);

		dialog_cancel_pdpa = (Button) dialog
				.findViewById(R.id.b_register_pdpa_decline);
		dialog_cancel_pdpa.setOnClickListener(this);

		dialog_switch_pdpa = (Switch) dialog.findViewById(R.id.sw_pdpa_consent);
		dialog_switch_pdpa.setOnCheckedChangeListener(this);
		// onCheckedChanged fires only when the switch changes, so the flag is first seeded from
		// the switch's default state in the layout.
		dialog_switch_pdpa_checked = dialog_switch_pdpa.isChecked();

	}

	private void loadURL(String URL) {
		dialog_webview.loadUrl(URL);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu supplies action_submit, which starts the whole submit sequence in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.register_context_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_submit:

			// Every validation runs, with no early stop, and each one sets its own field error.
			// This way all invalid fields are marked at once, and a single false in the list
			// blocks the submit.
			ArrayList<Boolean> register_fields = new ArrayList<Boolean>();
			register_fields.add(FormValidation.validationSetError(getActivity(),
					name.getText().toString(), FormValidation.NAME, name));
			// ID type 1 uses the general IC and PHONE rules, while type 0 uses the China-specific
			// rules.
			if(m_registerIdType == 1){
				register_fields.add(FormValidation.validationSetError(getActivity(),
						ic.getText().toString(), FormValidation.IC, ic));
			}
			else{
				register_fields.add(FormValidation.validationSetError(getActivity(),
						ic.getText().toString(), FormValidation.IC_CHINA, ic));
			}
			register_fields.add(FormValidation.validationSetError(getActivity(),
					dob.getText().toString(), FormValidation.DOB, dob));
			if(m_registerIdType == 1){
				register_fields.add(FormValidation.validationSetError(getActivity(),
						mobile.getText().toString(), FormValidation.PHONE, mobile));
			}
			else{
				register_fields.add(FormValidation.validationSetError(getActivity(),
						mobile.getText().toString(), FormValidation.PHONE_CHINA, mobile));
			}
			register_fields.add(FormValidation.validationSetError(getActivity(),
					email.getText().toString(), FormValidation.EMAIL, email));
			register_fields.add(FormValidation.validationSetError(getActivity(),
					pw.getText().toString(), FormValidation.PW, pw));
			// The confirmation field must also meet the password rule on its own. The match is
			// checked separately below.
			register_fields.add(FormValidation.validationSetError(getActivity(),
					pw_cfm.getText().toString(), FormValidation.PW, pw_cfm));

			boolean password_match = false;
			if (!pw.getText().toString().equals(pw_cfm.getText().toString())) {
				pw_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
			} else {
				pw_cfm.setError(null);
				password_match = true;
			}

			// Check if address path has been filled
			boolean addressIsFilled = false;
			// The address counts as filled once the district list has loaded. A subdistrict is not
			// required.
			if(districtSpinner.isClickable()){
				addressIsFilled = true;
			}
			
			// Address path is not required for ID type 1
			if(m_registerIdType == 1){
				addressIsFilled = true;
			}
			// This dialog can appear even when other fields are also invalid.
			if(!addressIsFilled){
				AlertUtil.showDialog(getActivity(),
						getString(R.string.address_not_select_error_title),
						getString(R.string.address_not_select_error_message));
			}
			
			if (!register_fields.contains(false) && password_match && addressIsFilled ) {

				// A date of birth giving an age under 16 blocks registration. For example, an
				// ageCheck result of 15 shows the age alert and sends nothing.
				if (DateTimeUtil.ageCheck(dob.getText().toString()) < 16) {
					AlertUtil.showDialog(
							getActivity(),
							getString(R.string.register_age16_alert_title),
							getString(R.string.register_age16_alert_text));
				} else {
					// A new map on each submit, so no values are carried over from an earlier
					// attempt.
					createProfile = new HashMap<String, String>();

					// Accomodate for location update
					if (!nearest_mall.equals("")) {
						createProfile.put("nearest_mall", nearest_mall);
					}
					
					createProfile.put("name", name.getText().toString());
					createProfile.put("ic", ic.getText().toString());

					// Position 0 maps to the male string and position 1 to the female string. Any
					// other position adds no "gender" key.
					if (gender.getSelectedItemPosition() == 0) {
						createProfile.put("gender", getString(R.string.register_gender_Male));
					} else if (gender.getSelectedItemPosition() == 1) {
						createProfile.put("gender", getString(R.string.register_gender_Female));
					}

					// Turns the dd/MM/yyyy display text into the submission format.
					String date = DateTimeUtil.backparse_date(dob
							.getText().toString());

					//For submission
					createProfile.put("dob", date);
					
					createProfile.put("mobile", mobile.getText().toString());
					createProfile.put("email", email.getText().toString());
					// For ID type 1 this is empty, because selecting that type clears the postal
					// field.
					createProfile.put("postal", postal.getText().toString());
					String unitString = "";
					createProfile.put("unit",unitString );
					createProfile.put("pw", pw.getText().toString());
					createProfile.put("china-address", china_address.getText().toString());
					
					//Pick from the path choosing spinners
					int addressPickAt;
					String addressPickAtValue,addressPickAtCode;
					// Each level adds its code and value only when its spinner has an adapter,
					// reading both at the selected position.
					if(stateSpinner.getAdapter() != null){
						addressPickAt = stateSpinner.getSelectedItemPosition();
						addressPickAtValue  = ((CountryAdapter)stateSpinner.getAdapter()).getTypeValue(addressPickAt);
						addressPickAtCode  = ((CountryAdapter)stateSpinner.getAdapter()).getTypeCode(addressPickAt);
						createProfile.put("state_code", addressPickAtCode);
						createProfile.put("state_value", addressPickAtValue);
					}
					if(citySpinner.getAdapter() != null){
						addressPickAt = citySpinner.getSelectedItemPosition();
						addressPickAtValue  = ((CountryAdapter)citySpinner.getAdapter()).getTypeValue(addressPickAt);
						addressPickAtCode  = ((CountryAdapter)citySpinner.getAdapter()).getTypeCode(addressPickAt);
						createProfile.put("city_code", addressPickAtCode);
						createProfile.put("city_value", addressPickAtValue);
					}
					if(districtSpinner.getAdapter() != null){
						addressPickAt = districtSpinner.getSelectedItemPosition();
						addressPickAtValue  = ((CountryAdapter)districtSpinner.getAdapter()).getTypeValue(addressPickAt);
						addressPickAtCode  = ((CountryAdapter)districtSpinner.getAdapter()).getTypeCode(addressPickAt);
						createProfile.put("district_code", addressPickAtCode);
						createProfile.put("district_value", addressPickAtValue);
					}
					if(subdistrictSpinner.getAdapter() != null){
						addressPickAt = subdistrictSpinner.getSelectedItemPosition();
						addressPickAtValue  = ((CountryAdapter)subdistrictSpinner.getAdapter()).getTypeValue(addressPickAt);
						addressPickAtCode  = ((CountryAdapter)subdistrictSpinner.getAdapter()).getTypeCode(addressPickAt);
						createProfile.put("subdistrict_code", addressPickAtCode);
						createProfile.put("subdistrict_value", addressPickAtValue);
					}
					
					// Check whether the member already exists before showing the terms
					new SoapCheckInfo().execute(ic.getText()
							.toString(), postal.getText().toString());
				}

			}

			// Returns true even when validation fails, so the menu event still counts as handled.
			return true;
		case android.R.id.home:
			// The home button behaves like the back key.
			getActivity().onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Result shapes: an Exception, a message String, or a Boolean array in the order IC, postal,
	 * exists. onPostExecute branches on which of these it receives.
	 */
	private class SoapCheckInfo extends
			AsyncTask<String, Void, Object> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A modal progress dialog blocks input during the search and is dismissed in
			// onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading));

		}

		@Override
		protected Object doInBackground(String... params) {
			// Soap check
			boolean getIC;
			boolean getPostal;

			boolean getMemberExists;

			try {
				SoapRequest soapRequest = new SoapRequest(
						getActivity());
				// Check if member already exists
				getIC = true;
				// Calls requestSearchProfile with the IC and false. A true result means the member
				// already exists.
				getMemberExists = soapRequest.requestSearchProfile(
						getActivity(), params[0], false);
				// When the search returns without throwing, getIC and getPostal are both true, so
				// the outcome depends only on getMemberExists.
				getPostal = true;
				
			} catch (Exception e) {
				// Any failure is returned as the result and shown in onPostExecute as an alert
				// with its message.
				return e;
			}

			// An existing member produces the IC-exists message string, which is shown as an
			// error.
			if (getMemberExists) {
				return getString(R.string.error_register_icexists);
			} else if (!getIC) {
				return getString(R.string.error_register_icinvalid);
			} else {
				Boolean[] b = { getIC, getPostal, getMemberExists };
				return b;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Dismissed before branching, so the dialog closes whatever the outcome.
			progressDialog.dismiss();

			if (result instanceof Exception) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Exception) result).getMessage(),
						Style.ALERT).show();
			} else if (result instanceof Boolean[]) {
				// pass the check
				Boolean[] b = (Boolean[]) result;
				// only if postal is correct, show the TnC and submit
				if (!b[1]) {
					Crouton.makeText(
							getActivity(),
							getString(R.string.error_header)
									+ getString(R.string.error_register_postalinvalid),
							Style.ALERT).show();
				}
				else{
					// With the postal flag true, the terms page from the app's assets is loaded,
					// with the path passed through GetCapitastarInformationLocale.
					showTNCDialog(CapitastarConst.GetCapitastarInformationLocale("file:///android_asset/html/terms.html"));
				}
			} else if (result instanceof String) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((String) result),
						Style.ALERT).show();
			}
		}
	}

	/**
	 * Runs the create-profile request, then the password request, then an optional photo upload.
	 * It returns an Exception, an error String, or a Boolean array of [created, password set].
	 */
	private class SoapCreateProfile extends
			AsyncTask<HashMap<String, String>, Void, Object> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(HashMap<String, String>... params) {
			// Soap check
			boolean getStatus;
			boolean getPassword;

			try {
				SoapRequest soapRequest = new SoapRequest(
						getActivity());
				// A null member number ends the task with an error message, before the password
				// request and the photo upload, which sends the number as the "nric" part.
				String memberNo = soapRequest.requestCreateProfile(params[0]);
				// A null member number ends the task with a generic error before the password and
				// photo steps run.
				if (memberNo != null) {
					getStatus = true;
				} else {
					return getString(R.string.error_generic_header);
				}

				// The IC and password come from the map built at submit, together with the new
				// member number.
				getPassword = soapRequest.requestCreatePw(params[0].get("ic"), params[0].get("pw"), memberNo);

				// begin image upload
				if (photo_select) {
					// Runs only when an image was picked. An exception here reaches the outer
					// catch, so the task reports an error even though the profile and password
					// requests have already run.
					HttpClient httpclient = new DefaultHttpClient();
					try {
					HttpPost httppost = new HttpPost(CapitastarConst.URL_profile);

					MultipartEntity reqEntity = new MultipartEntity();

					reqEntity.addPart("nric", new StringBody(memberNo));

					// Adds the parts that CapitastarConst requires to the entity, and keeps the
					// entity it returns.
					reqEntity = CapitastarConst.addRequiredMultipartEntity(getActivity(), reqEntity);

					Bitmap content = crop_image;
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// Compresses the chosen bitmap to JPEG at quality 100 and sends it as the
					// "file" part named profile.jpg.
					content.compress(Bitmap.CompressFormat.JPEG, 100, bao);
					byte[] ba = bao.toByteArray();

					reqEntity.addPart("file",
							new ByteArrayBody(ba, "profile.jpg"));

					httppost.setEntity(reqEntity);
					// The response body is read to the end and discarded, so the connection can be
					// released. The upload result does not enter the returned array.
					HttpEntity resEntity = httpclient.execute(httppost).getEntity();
					if (resEntity != null) {
						resEntity.consumeContent();
					}
					} finally {
						// The finally block shuts down the client's connection manager whether or
						// not the upload succeeded.
						httpclient.getConnectionManager().shutdown();
					}
				}

			} catch (Exception e) {
				return e;
			}

			Boolean[] b = { getStatus, getPassword };
			return b;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result instanceof Exception) {
				// String.valueOf keeps the log call working when the exception has no message.
				Log.d("error", String.valueOf(((Exception) result).getMessage()));
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Exception) result).getMessage(),
						Style.ALERT).show();
			} else if (result instanceof Boolean[]) {
				// pass the check
				Boolean[] resultStatus = (Boolean[]) result;
				// Both flags must be true. On success it logs an analytics event, shows a
				// confirmation and replaces this form with LoginMain. Any other pair shows
				// nothing.
				if (resultStatus[0] && resultStatus[1]) {
					FlurryAgent.logEvent("User account created");
					Crouton.makeText(getActivity(),
							getString(R.string.success_register),
							Style.CONFIRM).show();

					
					// addToBackStack(null) lets the back key return to this form after the
					// replacement.
					Fragment fragment = new LoginMain();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.content_frame, fragment)
							.addToBackStack(null).commit();
				}

			} else if (result instanceof String) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((String) result),
						Style.ALERT).show();
			}

		}
	}

	/**
	 * Collects each entry's name in order, so list position i matches element i of the data.
	 */
	private List<String> getArrayListStringFromCountryMap(List<CountryData> countryData) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < countryData.size(); i++) {
			list.add(countryData.get(i).getName());
	    }
	    return list;
	}
	
	/**
	 * The array version used by the spinners. The names it returns line up by index with the
	 * CountryData array given to setCountryDataArray, so a selected position finds its codes.
	 */
	private List<String> getArrayListStringFromCountryMap(CountryData[] countryData) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < countryData.length; i++) {
			list.add(countryData[i].getName());
	    }
	    return list;
	}
	
	/** CODE FOR DICTIONARY XML READER
	 * 	READING DATABASE FROM .XML
	 * */
	private class LoadingChinaAddressDictionary extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Builds a new shared map from three raw resources. Province and city entries are
			// keyed by the "PID" attribute and district entries by "CID", and a later putAll
			// replaces a key that already exists.
			country_area_map = new HashMap<String, List<CountryData>>();
			Map<String, List<CountryData>> provinceMap = readFromString(R.raw.provinces,"ID","PID");
			country_area_map.putAll(provinceMap);
			country_area_map.putAll(readFromString(R.raw.cities,"ID","PID"));
			country_area_map.putAll(readFromString(R.raw.districts,"ID","CID"));
			return null;
		}
		
	}
	/**
	 * Reads the raw resource into one string, then pull-parses it into lists keyed by the parent
	 * attribute's name joined with its value.
	 */
	private Map<String, List<CountryData>> readFromString(int resourceId,String identified, String parentIdentified){
		InputStream istream = context.getResources()
				.openRawResource(resourceId);
		 BufferedReader r = new BufferedReader(new InputStreamReader(istream));
		 StringBuilder strBuilder = new StringBuilder();
		 String line;
		 int ind = 0;
		    try {
				// Skip the first line of the resource
				while ((line = r.readLine()) != null) {
					// ind counts the lines read, and lines are appended only from the second one
					// on, so the first line of the resource is dropped.
					if( ++ind >1){
						strBuilder.append(line);
					}
				   
				}
			} catch (IOException e) {
				// A read error is printed, and parsing goes on with whatever text was read so far.
				e.printStackTrace();
			}
		    
		    
		    Map<String, List<CountryData>> listMap = new HashMap<String, List<CountryData>>();
		    
		    try{
		    	XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();

		    	XmlPullParser xpp = xmlFactory.newPullParser();
		    	xpp.setInput(new StringReader(strBuilder.toString()));
		    	int eventType = xpp.getEventType();
		    	String pid = "";
		    	
		    	while(eventType != XmlPullParser.END_DOCUMENT){
		    		switch (eventType) {
					case XmlPullParser.START_TAG:
						// A start tag without the parent attribute gets "0" as its parent id.
						if(xpp.getAttributeValue(null, parentIdentified) == null){
							pid  = "0";
						}
						else{
							pid = xpp.getAttributeValue(null, parentIdentified);
						}
						if(xpp.getAttributeValue(null, identified) == null){
						}
						// The key joins the attribute name and its value. For example,
						// parentIdentified "PID" with value "5" gives "PID5", and a missing
						// attribute gives "PID0".
						pid = parentIdentified+pid;
						break;
					case XmlPullParser.TEXT:
						if(xpp.getText().replace(" ", "") != "" ){
							 // Makes sure a list is stored under the key of the most recent start
							 // tag.
							 List<CountryData> values = listMap.get(pid);
							 if(values==null)
							     values = new ArrayList<CountryData>();
							 
							 listMap.put(pid,values);
						}
					break;
					}
		    		eventType = xpp.next();
		    		
		    	}
			
		    } catch (XmlPullParserException e) {
			e.printStackTrace();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		// A parse error stops the loop and returns the entries collected so far.
		return listMap;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so photo_select and crop_image keep their
		// earlier values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:

				final boolean isCamera;
				// A null result intent counts as a camera capture. An intent with no action counts
				// as a gallery pick. Otherwise the result is treated as a camera capture only when
				// its action equals ACTION_IMAGE_CAPTURE.
				if (data == null) {
					isCamera = true;
				} else {
					final String action = data.getAction();
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				Uri selectedImageUri;
				if (isCamera) {
					// For a camera capture, the image is at the location stored when the picker
					// was started in onClick.
					selectedImageUri = outputFileUri;

				} else {
					selectedImageUri = data == null ? null : data.getData();
				}

				if (selectedImageUri != null) {
					String s = selectedImageUri.toString();
					// The preview goes through the configured loader, so it shows the placeholder
					// and then the masked image.
					imageLoader.displayImage(s, iv_register_dp);

					// insert the complete image to MediaStore
					crop_image = ReceiptImage.readBitmap(selectedImageUri,
							getActivity(), 3);

					// A camera image is also saved to the device gallery under a random UUID
					// title.
					if (isCamera) {
						MediaStore.Images.Media.insertImage(getActivity()
								.getContentResolver(), crop_image, UUID
								.randomUUID().toString(),
								"Capitastar Profile Image");
					}

					photo_select = true;
				}
				break;
			case 2:
				// Request code 2 reads the bitmap from the result's "data" extra.
				Bundle extras = data.getExtras();
				crop_image = (Bitmap) extras.getParcelable("data");
				
				photo_select = true;
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tbr_register_dp:
			// openImageIntent returns a list whose element 0 is the Intent to start and element 1
			// is the camera output Uri. Request code 1 matches the first case in onActivityResult.
			ArrayList<Object> getData =  SelectImageIntent.openImageIntent(getActivity());
			
			startActivityForResult((Intent)getData.get(0),
					1);
			outputFileUri = (Uri)getData.get(1);
			
			break;
		case R.id.b_register_pdpa_decline:
			dialog_pdpa.dismiss();
			break;
		case R.id.b_register_pdpa_accept:
			dialog_pdpa.dismiss();

			// Consent is recorded as the string "true" or "false" from the switch state, then the
			// profile is sent.
			if (dialog_switch_pdpa_checked) {
				createProfile.put("pdpa", "true");
			} else {
				createProfile.put("pdpa", "false");
			}

			new SoapCreateProfile().execute(createProfile);
			break;
		// Declining either dialog only closes it, so no profile is created.
		case R.id.b_register_tnc_decline:
			dialog.dismiss();
			break;
		case R.id.b_register_tnc_accept:
			dialog.dismiss();
			showPDPADialog();
			break;
		}
		
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the flag equal to the switch so the accept handler can read it after the dialog is
		// dismissed.
		if (isChecked) {
			dialog_switch_pdpa_checked = true;
		} else {
			dialog_switch_pdpa_checked = false;
		}
	}
	
	// FOR NEAREST MALL
	private class LocationUpdate extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				// Queries the nearest mall for the given latitude and longitude. A failure is
				// returned as the result instead of being thrown.
				JsonRequest jsonRequest = new JsonRequest();
				
				LogUtil.L("test nearest mall");
				String s = jsonRequest.jsonGetNearestMall(getActivity(),
						params[0], params[1]);
				LogUtil.L("test nearest mall : "+s);
				
				return s;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object msg) {
			super.onPostExecute(msg);

			if (msg instanceof Exception) {
				// An exception with no message is dropped without any alert.
				if (((Exception) msg).getMessage() != null) {
					Crouton.makeText(
							getActivity(),
							getString(R.string.error_header)
									+ ((Exception) msg).getMessage(),
							Style.ALERT).show();
				}
			} else if (msg instanceof String) {
				String mall_code = (String) msg;
				// Only a non-empty code replaces nearest_mall. An empty answer leaves the current
				// value in place.
				if (mall_code != null && !mall_code.equals("")) {
					nearest_mall = mall_code;
				}
			}
		}
	}
	
	private void locationBackgroundUpdate(String lat, String lon) {
		// Called from the receiver, so every location broadcast starts a new lookup.
		new LocationUpdate().execute(lat, lon);
	}

	/** Handles the incoming received message from receiver */
	private BroadcastReceiver msg_receive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.L("GETLOCATION register");
			// Reads the "lat" and "long" extras only for intents whose action equals
			// Capitastar.GET_LOCATION.
			if (mAction.equals(Capitastar.GET_LOCATION)) {
				Bundle extra = intent.getExtras();
				String lat = extra.getString("lat");
				String lon = extra.getString("long");
				LogUtil.L("GETLOCATION register");
				locationBackgroundUpdate(lat, lon);
			}
		}
	};

}
