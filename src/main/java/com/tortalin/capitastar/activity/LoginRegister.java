/*
 * Registration form fragment: it collects member details, checks them on the device, then asks a
 * SOAP service whether the ID is valid and not yet registered and whether the postal code
 * resolves. Only then does it show a terms dialog, then a consent dialog. Accepting consent adds a
 * "pdpa" flag to the profile map built at submit time and runs SoapCreateProfile, which creates
 * the member, sets the password, optionally uploads the chosen photo and, on success, replaces
 * this fragment with LoginMain. Stored coordinates or LocationService broadcasts feed
 * LocationUpdate, whose nearest mall code joins the profile when known. The submit action must
 * fill createProfile before the consent accept button is pressed.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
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
import com.tortalin.android.util.KeyboardUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Handles clicks on the photo row and on the buttons of both dialogs in onClick, and tracks the
 * consent switch through onCheckedChanged.
 */
public class LoginRegister extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static SharedPreferences sharedPref;
	
	private static SharedPreferences.Editor prefEditor;
	
	protected Object mActionMode;
	
	View view;
	
	EditText name;
	
	EditText ic;
	
	EditText dob;
	
	EditText postal;
	
	EditText unit;
	
	EditText mobile;
	
	EditText pw;
	
	EditText pw_cfm;
	
	EditText email;
	
	Spinner gender;
	
	Spinner ID_type;
	
	/**
	 * Rows of the form layout; the ID type spinner hides or shows the postal and unit rows and
	 * shifts the password row to match.
	 */
	TableRow tbr_register_email, tbr_register_ic, tbr_register_postal,
			tbr_register_id, tbr_register_pw, tbr_register_dp,
			tbr_register_pw_cfm, tbr_register_unit;
	
	Dialog dialog;
	
	Button dialog_accept, dialog_decline;
	
	WebView dialog_webview;
	
	Button b_register_dp;
	
	Dialog dialog_pdpa;
	
	Button dialog_accept_pdpa, dialog_cancel_pdpa;
	
	Switch dialog_switch_pdpa;
	
	/**
	 * Bitmap uploaded as the profile photo when photo_select is true; set from either image result
	 * in onActivityResult.
	 */
	Bitmap crop_image;
	
	ImageView iv_register_dp;
	
	/**DatePicker**/
	Calendar myCalendar;
	
	/**
	 * Both are built once in initDatePicker; the date of birth field opens dateDialog on focus or
	 * click.
	 */
	DatePickerDialog.OnDateSetListener date;
	
	DatePickerDialog dateDialog;
	
	/**
	 * Shared spinner created in initUI; showProgressDialog, the web view client, parseHTML and
	 * SoapCheckInfo all toggle this same instance.
	 */
	private ProgressDialog progressDialog;
	
	/*** Image Loader ***/
	private ProfileImageLoader imageLoader;
	
	
	/**
	 * Built by the submit action, given a "pdpa" entry when consent is accepted, then passed whole
	 * to SoapCreateProfile.
	 */
	HashMap<String, String> createProfile;
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_login_register, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login_register_title));
		
		/*** Capitastar changer acion bar title ***/
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login_register_title), "fonts/HelvLight-Regular.ttf");

		// initDatePicker runs first so dateDialog exists before the date field's listeners can
		// fire; initUI creates the progress dialog that later steps rely on.
		initDatePicker();
		
		initUI(view);
		
		imageInit();
				
		setHasOptionsMenu(true);
		
		// When the environment flag is 2 the form is prefilled; this must follow initUI because
		// autoRegister writes into the views that initUI binds.
		if(CapitastarConst.ENVIRON_FLAG == 2) {
			autoRegister(CapitastarConst.CAPITA_STORE);
		}
		return view;
	}

	/**
	 * Mirror of the consent switch, read when the consent accept button is pressed.
	 */
	private boolean dialog_switch_pdpa_checked = false;

	/**
	 * Becomes true once an image result arrives and decides whether SoapCreateProfile uploads
	 * crop_image.
	 */
	private boolean photo_select = false;

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume so only a code fetched during this visit is sent; LocationUpdate
		// refills it asynchronously.
		nearest_mall = "";
		if (LocationUtil.checkLocationEnabled(getActivity())) {
			checkLocation();
		}
		checkForCrashes();
		
		if (!NetworkManager.isConnected(getActivity())) {
			AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage));
		}
		
		// The flag stops a second registration of the same receiver; onPause unregisters it, so
		// broadcasts are handled only while the fragment is resumed.
		if (!mReceiversRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(LocationService.BROADCAST_ACTION);
			getActivity().registerReceiver(msg_receive, filter);
			// Set the flag to indicate that we have registered the receivers
			mReceiversRegistered = true;
		}
	}
	
	private void checkLocation() {
		String lat = String.valueOf(CapitastarConfig.getPrefFloat(getActivity(), "locationLat", "Location"));
		String lng = String.valueOf(CapitastarConfig.getPrefFloat(getActivity(), "locationLng", "Location"));
		
		// A float of -1 formats as "-1.0"; the code treats that value in either coordinate as no
		// stored position and skips the lookup.
		if (!lat.equals("-1.0") && !lng.equals("-1.0")) {
			new LocationUpdate().execute(new String[] {lat, lng});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mReceiversRegistered) {
			getActivity().unregisterReceiver(msg_receive);
			// Set the flag to indicate that the receivers are unregistered
			mReceiversRegistered = false;
		}
	}
	
	private void checkForCrashes() {
		// Returning true from shouldAutoUploadCrashes makes the crash manager send reports without
		// prompting the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
		    public boolean shouldAutoUploadCrashes() {
		      return true;
		    }
		});
	}
	
	/**
	 * Fills every form field with fixed values; the store enum picks the ID string, and for Japan
	 * the ID field is left empty and a longer mobile number is used.
	 */
	protected void autoRegister(CapitastarConst.CapitaStoreEnum country) {
		String name = "Test Account";
		String dob = "03/07/1991";
		String mobile = "99999999";
		String jp_mobile = "03081111111";
		String email = "test@example.com";
		String password = "password";
		String cfm_password = "password";
		
		String id = "";
		gender.setSelection(0);
		// Selecting position 1 fires the ID type listener, which hides the postal and unit rows
		// just as a user choice would.
		ID_type.setSelection(1);
		
		switch (country) {
			case CHINA:
				id = "TESTCAPSTARCN";
				break;
			case JAPAN:
				id = "TESTCAPSTARJP";
				break;
			default:
				id = "TESTCAPSTARSG";
				break;
		}
		
		this.name.setText(name);
		
		if(country != CapitastarConst.CapitaStoreEnum.JAPAN) {
			ic.setText(id);
		}
		this.dob.setText(dob);
		if(country != CapitastarConst.CapitaStoreEnum.JAPAN) {
			this.mobile.setText(mobile);
		}else {
			this.mobile.setText(jp_mobile);
		}
		this.email.setText(email);
		this.pw.setText(password);
		this.pw_cfm.setText(cfm_password);				
	}	
	
	protected void initDatePicker() {
		myCalendar = Calendar.getInstance();
		
		date = new DatePickerDialog.OnDateSetListener() {

			@Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
		        // Stores the picked date in myCalendar, then the label methods format it into the
		        // date of birth field according to the store.
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        
		        if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
		        	updateJapanLabel();
		        }else {
		        	updateLabel();
		        }
		    }

		};
		
		// The dialog starts on today's date because myCalendar is a fresh instance here.
		dateDialog = new DatePickerDialog(getActivity(), date, 
				myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		
	}
	
	private void updateLabel() {
		String myFormat = "dd/MM/yyyy";
		// For 3 July 1991 this gives "03/07/1991", the form DateTimeUtil later reads back on
		// submit.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
	
		dob.setText(sdf.format(myCalendar.getTime()));
	}
	
	private void updateJapanLabel() {
		String myFormat = "yyyy年MM月dd日";
		// A Japanese device locale gets "1991年07月03日"; other locales get "03 Jul 1991", with month
		// names fixed to English by Locale.US.
		if(!Locale.getDefault().getLanguage().equals("ja")) {
			myFormat = "dd MMM yyyy";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
	
		dob.setText(sdf.format(myCalendar.getTime()));
	}

	protected void initUI(View view) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		
		name = (EditText) view.findViewById(R.id.et_register_name);
		
		ic = (EditText) view.findViewById(R.id.et_register_ic);
		
		dob = (EditText) view.findViewById(R.id.et_register_dob);
		// Focusing the field hides the soft keyboard and opens the picker, so the date is chosen
		// rather than typed.
		dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					KeyboardUtil.hideSoftKeyboard(getActivity());
					dateDialog.show();
				}
			}
		});
		// Covers taps while the field already has focus, when the focus listener does not fire
		// again.
		dob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateDialog.show();
			}
		});
		
		mobile = (EditText) view.findViewById(R.id.et_register_phone);
		
		email = (EditText) view.findViewById(R.id.et_register_email);
		
		postal = (EditText) view.findViewById(R.id.et_register_postal);
		
		unit = (EditText) view.findViewById(R.id.et_register_unit);
		
		pw = (EditText) view.findViewById(R.id.et_register_password);
		
		pw_cfm = (EditText) view.findViewById(R.id.et_register_cfmpw);
		
		gender = (Spinner) view.findViewById(R.id.sp_register_gender);
		
		iv_register_dp = (ImageView) view.findViewById(R.id.iv_register_dp);
		
		tbr_register_ic = (TableRow) view.findViewById(R.id.tbr_register_ic);
		
		tbr_register_dp = (TableRow) view.findViewById(R.id.tbr_register_dp);
		tbr_register_dp.setOnClickListener(this);
		
		tbr_register_id = (TableRow) view.findViewById(R.id.tbr_register_id);

		tbr_register_email = (TableRow) view.findViewById(R.id.tbr_register_email);
		
		tbr_register_postal = (TableRow) view.findViewById(R.id.tbr_register_postal);
		
		tbr_register_unit = (TableRow) view.findViewById(R.id.tbr_register_unit);

		tbr_register_pw = (TableRow) view.findViewById(R.id.tbr_register_pw);
		
		tbr_register_pw_cfm = (TableRow) view.findViewById(R.id.tbr_register_pw_cfm);
		
		ID_type = (Spinner) view.findViewById(R.id.sp_register_id);
		ID_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 hides the postal and unit rows. INVISIBLE still reserves their space,
				// so the password row gets a -120dp top margin to close the gap; at density 2.0
				// that is -240 px.
				if(position == 1) {
					tbr_register_postal.setVisibility(View.INVISIBLE);
					tbr_register_unit.setVisibility(View.INVISIBLE);
					
					tbr_register_email.setBackgroundResource(R.drawable.register_form_bottom);

					//type was passport
					TableRow.LayoutParams params = new TableRow.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
					int dp_value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -120, getResources().getDisplayMetrics());
					params.setMargins(0, dp_value, 0, 0);
					tbr_register_pw.setLayoutParams(params);
					
					// Text and errors are cleared so hidden fields keep no old input or error
					// icons.
					postal.setText("");
					unit.setText("");
					
					postal.setError(null);
					unit.setError(null);
 				}else if (position == 0){
					// Position 0 restores the rows only if they were hidden, resetting the margin
					// to 0 and the email row to its middle background.
					if(tbr_register_postal.getVisibility() == View.INVISIBLE) {
						tbr_register_postal.setVisibility(View.VISIBLE);
						tbr_register_unit.setVisibility(View.VISIBLE);
						tbr_register_email.setBackgroundResource(R.drawable.register_form_mid);
						TableRow.LayoutParams params = new TableRow.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
						params.setMargins(0, 0, 0, 0);
						tbr_register_pw.setLayoutParams(params);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
			
	}
	
	protected void imageInit() {
		// Display options turn off memory and disc caching for displayed images and draw through
		// MaskBitmapDisplayer; the loader configuration is then applied to the instance used for
		// the photo preview.
		File cacheDir = StorageUtils.getCacheDirectory(getActivity());
		 
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		   .showImageOnLoading(R.drawable.register_dp2x) 
		   .showImageForEmptyUri(R.drawable.register_dp2x)
		   .cacheInMemory(false) 
		   .cacheOnDisc(false)
		   .resetViewBeforeLoading(true) 
		   .displayer(new MaskBitmapDisplayer(getActivity()))
		   .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		   .memoryCacheExtraOptions(480, 800)
		   .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
		   .threadPoolSize(3)
		   .threadPriority(Thread.NORM_PRIORITY - 1)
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
		   .defaultDisplayImageOptions(options)
		   .writeDebugLogs()
		   .build();
		
		imageLoader = ProfileImageLoader.getInstance_2();
		imageLoader.init(config);
	}
	
	protected void showTNCDialog(String URL) {
		dialog =  new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog.setContentView(R.layout.android_tnc_webview);
		
		initUIDialog(dialog);
		
		// The current country setting chooses between fetching and trimming remote terms with
		// parseHTML and loading the given URL directly.
		if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).isLoadURL()) {
			new parseHTML().execute();
		} else {	
			loadURL(URL);
		}
		
		dialog.setCancelable(true);
		// The window attributes are copied and widened so the dialog fills the screen in both
		// directions.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	private void initUIDialog(Dialog dialog) {
		dialog_webview = (WebView) dialog.findViewById(R.id.wv_register_tnc);
		dialog_webview.setWebViewClient(new webViewClient());
		// JavaScript is on for the terms page; zoom works by pinch, with the on-screen zoom
		// buttons hidden.
		dialog_webview.getSettings().setJavaScriptEnabled(true);
		dialog_webview.getSettings().setBuiltInZoomControls(true);
		dialog_webview.getSettings().setDisplayZoomControls(false);
		
		dialog_accept = (Button) dialog.findViewById(R.id.b_register_tnc_accept);
		dialog_accept.setOnClickListener(this);
		dialog_decline = (Button) dialog.findViewById(R.id.b_register_tnc_decline);
		dialog_decline.setOnClickListener(this);
	}
	
	/**
	 * Links page loading in the terms web view to the shared spinner.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d("ONPAGESTARTED", "ONPAGESTARTED");
			showProgressDialog(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("ONPAGEfinished", "ONPAGEfinished");
			showProgressDialog(false);
		}
		
	}
	
	/**
	 * Fetches the gender list. Exceptions are returned rather than thrown so onPostExecute, on the
	 * UI thread, can show them in a Crouton alert.
	 */
	protected class getGender extends AsyncTask<Void, Void, Object> {		
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			showProgressDialog(true);
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			ArrayList<String> genderList = new ArrayList<String>();

			try {
				SoapRequest soapRequest = new SoapRequest(getActivity());
				genderList = soapRequest.requestGender();
			} catch (Exception e) {
				return e;
			}

			return genderList.isEmpty() || genderList == null ? null : genderList;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {	
			super.onPostExecute(result);
			showProgressDialog(false);
			
			if (result instanceof Exception) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Throwable) result).getMessage(),
						de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();
			} else if (result instanceof ArrayList) {
				ArrayList<String> genderList = (ArrayList<String>) result;
			} else if (result instanceof String) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header) + result,
						de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();
			}
		}
	}
	
	/**
	 * Downloads the terms page with Jsoup using a 5-second timeout and keeps only the content
	 * block, whose class name depends on the store.
	 */
	private class parseHTML extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				String str_url = CapitastarConst.GetCapitastarURLLocale(getActivity(), CapitastarConst.welcomeType.TNC);
				Document document = Jsoup.parse(new URL(str_url), 5000);
				Elements content = document.getElementsByClass("content-container");
				
				if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
					content = document.getElementsByClass("content-container");
				}else if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
					content = document.getElementsByClass("content");
				}
				
				StringBuffer stringBuffer = new StringBuffer();
				
				// The fixed HTML header is prepended so the fragment renders as a full page in the
				// web view.
				stringBuffer.append(CapitastarConst.html_header);
				String terms = content.html();
				stringBuffer.append(terms);
				
				// Every image source opening with the quoted prefix is rewritten against a fixed
				// image base, so relative image paths resolve outside the site.
				return stringBuffer.toString().replace("<img src=\"", "<img src=\"https://www.rewards-portal.example/sg/en/images/");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Any URL or IO failure yields null, which leaves the web view unchanged and only
			// hides the spinner.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showProgressDialog(false);
			
			if ((result != null)) {
				if (result != null) {
					if (!result.equals("")) {
						dialog_webview.loadData(result, "text/html", "utf-8");
						dialog_webview.loadDataWithBaseURL( "rewards", result, "text/html", "utf-8", null);
					}
				}

			}
		}
	}
	
	private void showPDPADialog() {
		dialog_pdpa = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog_pdpa.setContentView(R.layout.android_pdpa_webview);
		
		initUIPDPADialog(dialog_pdpa);
		
		// Opened only after the terms are accepted; its buttons lead to profile creation or back
		// to the form.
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
		dialog_cancel_pdpa = (Button) dialog.findViewById(R.id.b_register_pdpa_decline);
		dialog_cancel_pdpa.setOnClickListener(this);
		
		dialog_switch_pdpa = (Switch) dialog.findViewById(R.id.sw_pdpa_consent);
		dialog_switch_pdpa.setOnCheckedChangeListener(this);
		// Captures the switch's initial state so accept sees the default even if the user never
		// touches it.
		dialog_switch_pdpa_checked = dialog_switch_pdpa.isChecked();
	}
	
	private void loadURL(String URL) {
		dialog_webview.loadUrl(URL);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.register_context_menu, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case R.id.action_submit:
			// Each validationSetError call returns a boolean and marks its own field. All results
			// are collected first, so every invalid field shows its error at once rather than
			// stopping at the first.
			ArrayList<Boolean> register_fields = new ArrayList<Boolean>();
			
			register_fields.add(FormValidation.validationSetError(getActivity(), name.getText().toString(), FormValidation.NAME, name));
			register_fields.add(FormValidation.validationSetError(getActivity(), ic.getText().toString(), FormValidation.IC, ic));
			register_fields.add(FormValidation.validationSetError(getActivity(), dob.getText().toString(), FormValidation.DOB, dob));
			register_fields.add(FormValidation.validationSetError(getActivity(), mobile.getText().toString(), FormValidation.PHONE, mobile));
			register_fields.add(FormValidation.validationSetError(getActivity(), email.getText().toString(), FormValidation.EMAIL, email));
			register_fields.add(FormValidation.validationSetError(getActivity(), pw.getText().toString(), FormValidation.PW, pw));
			register_fields.add(FormValidation.validationSetError(getActivity(), pw_cfm.getText().toString(), FormValidation.PW, pw_cfm));		
			
			// Postal and unit are checked only for ID type position 0; otherwise they are emptied
			// so no hidden value is sent.
			if (ID_type.getSelectedItemPosition() == 0) {
				register_fields.add(FormValidation.validationSetError(getActivity(), postal.getText().toString(), FormValidation.POSTAL, postal));
				register_fields.add(FormValidation.validationSetError(getActivity(), unit.getText().toString(), FormValidation.UNIT, unit));
			}else {
				//not NRIC clear data passport
				postal.setText(null);
				unit.setText(null);
			}
			
			boolean password_match = true;
			// The confirm field is checked separately because the rule above validates each
			// password field on its own.
			if (!pw.getText().toString().equals(pw_cfm.getText().toString())) {
				pw_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
				password_match = false;
			} else {
				pw_cfm.setError(null);
			}
			
			// Submission needs no failed field and matching passwords.
			if (!register_fields.contains(false) && password_match) {
				/*** check if age is 16 and above ***/
				if (DateTimeUtil.ageCheck(dob.getText().toString()) < 16) {
					AlertUtil.showDialog(getActivity(), getString(R.string.register_age16_alert_title), getString(R.string.register_age16_alert_text));
				} else {
					createProfile = new HashMap<String, String>();
					
					// The mall code is included only once LocationUpdate has found one.
					if (!nearest_mall.equals("")) {
						createProfile.put("nearest_mall", nearest_mall);
					}

					createProfile.put("name", name.getText().toString());
					createProfile.put("ic", ic.getText().toString());
					// Gender is sent as a localized string; any spinner position other than 0 or 1
					// leaves the key out.
					if (gender.getSelectedItemPosition() == 0) {
						createProfile.put("gender", getString(R.string.register_gender_Male));
					} else if (gender.getSelectedItemPosition() == 1){
						createProfile.put("gender", getString(R.string.register_gender_Female));
					}
					// The displayed date of birth is converted back by DateTimeUtil before it goes
					// into the map.
					String date = DateTimeUtil.backparse_date(dob.getText().toString());
					
					createProfile.put("dob", date);
					createProfile.put("mobile", mobile.getText().toString());
					createProfile.put("email", email.getText().toString());
					
					if(ID_type.getSelectedItemPosition() == 0) { //NRIC
						createProfile.put("postal", postal.getText().toString());
						createProfile.put("unit", unit.getText().toString());
					}else if(ID_type.getSelectedItemPosition() == 1) { //Passport
						// Passport registrations send empty postal and unit values.
						createProfile.put("postal", "");
						createProfile.put("unit", "");
					}
					
					createProfile.put("pw", pw.getText().toString());
					
					// The ID and postal text are checked remotely. For a passport the postal field
					// was emptied above, so SoapCheckInfo skips the address lookup.
					new SoapCheckInfo().execute(ic.getText().toString(), postal.getText().toString());			
				}
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; a cancelled chooser leaves the preview and
		// photo_select unchanged.
		if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
		        // Request 1 comes from the photo row. A null intent, or one whose action is image
		        // capture, means the camera was used, so the image is at outputFileUri saved in
		        // onClick; otherwise the gallery Uri comes from the intent.
		        case 1:  //picture
		        	final boolean isCamera;
		            if(data == null) {
		                isCamera = true;
		            } else {
		                final String action = data.getAction();
		                if(action == null) {
		                    isCamera = false;
		                } else {
		                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
		                }
		            }

		            Uri selectedImageUri;
		            if(isCamera) {
		            	selectedImageUri = outputFileUri;
		            } else {
		                selectedImageUri = data == null ? null : data.getData();
		            }
		            
		            if (selectedImageUri != null) {
		            	String path = selectedImageUri.toString();
		            	// The loader shows the preview, while ReceiptImage.readBitmap produces the
		            	// bitmap that is later uploaded.
		            	imageLoader.displayImage(path, iv_register_dp);
		            	
		            	crop_image = ReceiptImage.readBitmap(selectedImageUri, getActivity(), 3);
		            	
		            	if(isCamera) {
		            		// Camera shots are also saved to the media store under a random UUID
		            		// title.
		            		MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), crop_image, UUID.randomUUID().toString(), "Rewards Profile Image");
		            	}
		            	photo_select = true;
		            }
		            
		            break;
	        	case 2: //crop
	        		// Request 2 takes the bitmap from the "data" extra, replacing any earlier
	        		// photo.
	        		Bundle extras = data.getExtras();
	        		crop_image = extras.getParcelable("data");
	        		photo_select = true;
	        		

	        		break;
	        	default:
	        		break;
	        
	        } 
		}
	}
	
	/**
	 * Set in onClick right after the chooser starts; read in onActivityResult when the camera
	 * returns.
	 */
	private Uri outputFileUri;
	
	@Override
	public void onClick(View v) {
		ArrayList<Object> getData;
		
		switch (v.getId()) {	
			case R.id.tbr_register_dp:
				getData = new ArrayList<Object>();
				// openImageIntent returns a list whose index 0 is the chooser intent and index 1
				// is the camera output Uri.
				getData = SelectImageIntent.openImageIntent(getActivity());
				
				startActivityForResult((Intent) getData.get(0), 1);
		        outputFileUri = (Uri) getData.get(1);
				break;
			case R.id.b_register_pdpa_decline:
				dialog_pdpa.dismiss();
				break;
			case R.id.b_register_pdpa_accept:
				/*************** [BEGIN] SUBMIT REGISTRATION HERE ***************/
				dialog_pdpa.dismiss();
				// The consent switch state goes to the service as the string "true" or "false".
				if (dialog_switch_pdpa_checked) {
					createProfile.put("pdpa", "true");
				} else {
					createProfile.put("pdpa", "false");
				}
				
				new SoapCreateProfile().execute(createProfile);
				/*************** [END] SUBMIT REGISTRATION HERE ***************/
				break;
			case R.id.b_register_tnc_decline:
				dialog.dismiss();
				break;
			// Accepting the terms opens the consent dialog, so the order is terms, then consent,
			// then profile creation.
			case R.id.b_register_tnc_accept:
				dialog.dismiss();
				showPDPADialog();
				break;
			default:
				break;
		} 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			dialog_switch_pdpa_checked = true;
		} else {
			dialog_switch_pdpa_checked = false;
		}
	}
	

	/**
	 * params[0] is the ID text and params[1] the postal text. Exceptions come back as the result
	 * so onPostExecute can show them.
	 */
	protected class SoapCheckInfo extends AsyncTask<String, Void, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}
		@Override
		protected Object doInBackground(String... params) {
			boolean getIC;
			boolean getMemberExists;
			boolean getPostal;
			
			try {
				getIC = false;
				
				SoapRequest soapRequest = new SoapRequest(getActivity());
						
				// Only ID type position 0 is checked with validateIC; a passport is taken as
				// valid. The member search runs for both types.
				if(ID_type.getSelectedItemPosition() == 0) {
					getIC = soapRequest.validateIC(params[0]);
				}else if (ID_type.getSelectedItemPosition() == 1) {
					getIC = true;
				}
				
				getMemberExists = soapRequest.requestSearchProfile(getActivity(), params[0], false);
				
				// An empty postal code counts as valid, so passport users pass this check.
				if (params[1] != null && !params[1].equals("")) {
					String postal_exists = soapRequest.requestAddress(params[1]);
					getPostal = postal_exists != null ? true : false;
				} else {
					getPostal = true;
				}				
			} catch (Exception e) {
				return e;
			}
				
			// An existing member is reported first, then an invalid ID; otherwise an array of {ID
			// valid, postal valid, exists} follows. For example, a valid new ID with an unknown
			// postal code gives {true, false, false}, which shows the postal error.
			return getMemberExists ? getString(R.string.error_register_icexists) : !getIC ? getString(R.string.error_register_icinvalid) : new Boolean[] {getIC, getPostal, getMemberExists};
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			showProgressDialog(false);
			// The fragment may have detached while the task ran; without an activity no message
			// can be shown.
			if (getActivity() == null) {
				return;
			}
			
			if (result instanceof Exception) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header) + ((Throwable) result).getMessage(),
						de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
			} else if (result instanceof Boolean[]) {
				Boolean[] arrayData = (Boolean[]) result;

				if (!arrayData[1]) {
					Crouton.makeText(getActivity(), getString(R.string.error_header) + getString(R.string.error_register_postalinvalid), de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
				} else {
					// Only a valid postal code moves the flow on to the terms dialog; this local
					// asset is used when the store does not load remote terms.
					showTNCDialog("file:///android_asset/html/terms.html");
				}
			} else if (result instanceof String) {
				Crouton.makeText(getActivity(), getString(R.string.error_header) + result, de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
			}
		}
	}

	/**
	 * Creates the account from the profile map. It uses its own progress dialog, created by
	 * ProgressDialog.show, separate from the shared one.
	 */
	private class SoapCreateProfile extends AsyncTask<HashMap<String, String>, Void, Object> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
			
			LogUtil.L("test create profile");
		}

		@Override
		protected Object doInBackground(HashMap<String, String>... params) {
			boolean getStatus;
			boolean getPassword;
			
			LogUtil.L("test create profile doinbackground");
			
			try {
				SoapRequest soapRequest = new SoapRequest(getActivity());
				String memberNo = soapRequest.requestCreateProfile(params[0]);
				// A null member number ends the task with the generic error string before any
				// password call.
				if (memberNo == null) {
					return getString(R.string.error_generic_header);
				}
				
				LogUtil.L("test create profile createprofile");
				
				getStatus = memberNo != null ? true : false;
				
				// The password is set using the ID and password from the map together with the new
				// member number.
				getPassword = soapRequest.requestCreatePw(params[0].get("ic"), params[0].get("pw"), memberNo);
				
				Log.d("photo select", "photo select : " + photo_select);
				
				// The photo goes up as a multipart POST. The "nric" part carries the returned
				// member number, the shared required parts are added, and the bitmap is sent as a
				// JPEG at quality 100.
				if(photo_select) {
					//upload profile image
					// Create a new HttpClient and Post Header
					HttpClient client = new DefaultHttpClient();
					try {
					HttpPost post = new HttpPost(CapitastarConst.URL_profile);
					MultipartEntity reqEntity = new MultipartEntity();

					reqEntity.addPart("nric", new StringBody(memberNo));
					reqEntity = CapitastarConst.addRequiredMultipartEntity(getActivity(), reqEntity);
					
					Bitmap bitmap = crop_image;
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
					byte[] ba = bao.toByteArray();
					reqEntity.addPart("file", new ByteArrayBody(ba, "profile.jpg"));
					
					post.setEntity(reqEntity);
					
					HttpResponse response = client.execute(post);
					HttpEntity resEntity = response.getEntity();
					
					if (resEntity != null) {
						// Consuming the response body releases the connection before the manager
						// is shut down in the finally block.
						resEntity.consumeContent();
				    }
					} finally {
						client.getConnectionManager().shutdown();
					}
				}
			} catch (Exception e) {
				LogUtil.L("error : " + e.getMessage());
				return e;
			}

			return new Boolean[] { getStatus, getPassword};
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			LogUtil.L("Finish create profile");
			
			if (result instanceof Exception) {
				Log.d("error", "error : " + ((Throwable) result).getMessage());
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Throwable) result).getMessage(),
						de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();
			} else if (result instanceof Boolean[]) {
				Boolean[] resultStatus = (Boolean[]) result;

				// Success needs both the profile and the password calls to report true.
				if (resultStatus[0] && resultStatus[1]) {
					/*** FLURRY ANALYTICS ***/
					FlurryAgent.logEvent("User account created");
					
					Crouton.makeText(
							getActivity(),
							getString(R.string.success_register),
							de.keyboardsurfer.android.widget.crouton.Style.CONFIRM)
							.show();
					
					// LoginMain replaces this fragment and the change is added to the back stack,
					// so Back returns to the form.
					Fragment fragment = new LoginMain();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment)
							.addToBackStack(null).commit();
				}
			} else if (result instanceof String) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header) + result,
						de.keyboardsurfer.android.widget.crouton.Style.ALERT)
						.show();
			}
			
			LogUtil.L("Finish create profile posteexcute");
		}
	}
	
	/**
	 * Checks isShowing in both directions, so repeated show or hide calls from overlapping callers
	 * have no further effect.
	 */
	protected void showProgressDialog(boolean v) {
		if (v) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Mall code from the latest LocationUpdate; an empty value means none is known and the profile
	 * omits it.
	 */
	protected String nearest_mall = "";
	
	/**
	 * Takes latitude and longitude strings and asks the JSON service for the nearest mall; null or
	 * empty codes are ignored, keeping the previous value.
	 */
	private class LocationUpdate extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... params) {
			try {
				JsonRequest jsonRequest = new JsonRequest();
				String nearestMall = "";
				LogUtil.L("test nearest mall");
				nearestMall = jsonRequest.jsonGetNearestMall(getActivity(), params[0], params[1]);
				LogUtil.L("test nearest mall : " + nearestMall);
				return nearestMall;
			} catch (Exception e) {
				return e;
			}
		}
		
		@Override
		protected void onPostExecute(Object msg) {
			super.onPostExecute(msg);
			
			if (msg instanceof Exception) {
				// Exceptions without a message are dropped silently.
				if (((Throwable) msg).getMessage() != null) {
					Crouton.makeText(getActivity(),getString(R.string.error_header)+ ((Throwable) msg).getMessage(),
							Style.ALERT).show();
				}
			} else if(msg instanceof String) {
				String mall_code = (String)msg;
				
				if (mall_code != null) {
					if (!mall_code.equals("")) {
						nearest_mall = mall_code;
					}
				}
			}
		}
	}
	
	private boolean mReceiversRegistered = false;
	
	/**
	 * Expects "lat" and "long" string extras and passes them to a fresh LocationUpdate.
	 */
	private BroadcastReceiver msg_receive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.L("GETLOCATION register");
			if (mAction.equals(Capitastar.GET_LOCATION)) {
				Bundle extra = intent.getExtras();
				String lat = extra.getString("lat");
				String lon = extra.getString("long");
				LogUtil.L("GETLOCATION register");
				locationBackgroundUpdate(lat, lon);
			}
		}
	};
	
	private void locationBackgroundUpdate(String lat, String lon) {
		new LocationUpdate().execute(new String[] {lat, lon});
	}
}
