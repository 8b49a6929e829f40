/*
 * Shows the signed-in member's profile as a fragment and lets the user edit and save it. On
 * resume, SoapGetProfile looks up a token by the stored IC, fetches the profile over SOAP, fills
 * the form and saves a UserModel built from the response. The options-menu save item toggles
 * between read-only and edit mode. Saving validates the fields and builds the editInfo SoapObject,
 * then passes it with the last fetched storeProfile to SoapUpdateProfile, which updates the
 * profile, may change the password and uploads a newly picked photo. The photo comes from the
 * chooser opened by openImageIntent and returns through onActivityResult, which sets photo_select.
 * Subclasses hook in through OnGetProfilePostExec, onGetProfileRespond, onValidateBeforeSubmit and
 * onBeforeSubmit.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.font.LinkEnabledTextView;
import com.tortalin.android.font.TextLinkClickListener;
import com.tortalin.android.image.FileCache;
import com.tortalin.android.image.ImageLoaderCache;
import com.tortalin.android.image.MaskBitmapDisplayer;
import com.tortalin.android.image.ProfileImageLoader;
import com.tortalin.android.image.ReceiptImage;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.FormValidation;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.UserModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is its own click, switch and text-link listener, so onClick, onCheckedChanged and
 * onTextLinkClick each dispatch on the id of the view that fired.
 */
public class Profile extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		TextLinkClickListener {

	/**
	 * These flags mirror the checked state of sw_email, sw_sms and sw_mail through
	 * onCheckedChanged. Save sends them as the strings "true" or "false". They start true,
	 * matching the all-checked state SoapGetProfile sets before applying opt-outs.
	 */
	protected boolean switch_email_status = true;
	protected boolean switch_sms_status = true;
	protected boolean switch_mail_status = true;
	/**
	 * Set by OnGetProfilePostExec when the HOME address has both unit and postal code empty; while
	 * true, save skips postal and unit validation and clears their errors.
	 */
	protected boolean FLAG_FOREIGNER = false;

	/**
	 * The last profile returned by SoapGetProfile, passed as the first parameter to
	 * SoapUpdateProfile; it stays null until a fetch succeeds with a non-null result.
	 */
	SoapObject storeProfile = null;
	EditText name, ic, dob, mobile, email, pw, pw_cfm, pw_old, unit,
			vehicle_iu;
	LinearLayout layout_switch;
	LinkEnabledTextView profile_link;
	Button dialog_cancel_pdpa, logout;
	ImageView photo_dp;
	ImageLoaderCache imLoader;
	protected View view;
	protected TableRow tbr_profile_ic, tbr_profile_dp, tbr_profile_email,
			tbr_profile_oldpw, tbr_profile_pw, tbr_profile_cfm,
			tbr_profile_unit, tbr_profile_postal, tbr_profile_iu;

	protected EditText postal;

	Switch sw_email, sw_sms, sw_mail;
	Spinner gender;
	Dialog dialog_pdpa;

	// IMAGE PROCESSING STUFF
	private ProfileImageLoader imageLoader;
	private Uri outputFileUri;
	/**
	 * Static, so every instance shares these; the save path reassigns them each time, while logout
	 * uses locals of the same names instead.
	 */
	protected static SharedPreferences sharedPref;
	protected static SharedPreferences.Editor prefEditor;
	/**
	 * crop_image holds the decoded picked photo that SoapUpdateProfile compresses and uploads;
	 * photo_url is built in SoapGetProfile and is the key used to evict the cached picture.
	 */
	Bitmap user_dp, crop_image;
	String photo_url;

	Bitmap result;

	/**
	 * Set after a photo is picked. While true, onResume skips the profile refetch so the picked
	 * preview is not replaced, and the next save uploads the photo; the upload resets it.
	 */
	private boolean photo_select = false;
	/**
	 * Flipped by the save menu item: false means fields are disabled and the item reads as edit,
	 * true means fields are enabled and the item saves.
	 */
	protected boolean editing_mode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in the view field so subclasses can look up their own widgets
		// after initUI.
		view = inflater.inflate(R.layout.activity_profile, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(
				R.string.menu_profile));
		Capitastar.changeActionBarTitle(getActivity(),
				getResources().getString(R.string.menu_profile),
				"fonts/HelvLight-Regular.ttf");

		// initUI binds every widget before imageInit builds the loader, and both finish before
		// onResume can start SoapGetProfile, which writes into those widgets and uses imageLoader.
		initUI(view);
		imageInit();
		// Without this call the fragment gets no onCreateOptionsMenu callback, so the save/edit
		// item would never appear.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
		// The profile is fetched on every resume when online, so the form reloads after returning
		// from other screens; offline it only shows a persistent network message.
		if (NetworkManager.isConnected(getActivity())) {
			// Returning from the photo chooser also triggers onResume; skipping the fetch here
			// keeps the freshly picked preview and crop_image until a save uploads them.
			if (!photo_select){
				new SoapGetProfile().execute(CapitastarConfig
					.getIC(getActivity()));
			}
				
		} else {
			AlertUtil.persistCrouton(getActivity(),
					getResources().getString(R.string.networkMessage));
		}
	}

	private void checkForCrashes() {
		// Registers crash reporting on each resume; the listener returns true so stored crash
		// reports upload without asking the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	protected void initUI(View view) {
		name = (EditText) view.findViewById(R.id.et_profile_name);

		ic = (EditText) view.findViewById(R.id.et_profile_ic);
		dob = (EditText) view.findViewById(R.id.et_profile_dob);
		mobile = (EditText) view.findViewById(R.id.et_profile_mobile);
		email = (EditText) view.findViewById(R.id.et_profile_email);
		postal = (EditText) view.findViewById(R.id.et_profile_postal);
		unit = (EditText) view.findViewById(R.id.et_profile_unit);
		pw_old = (EditText) view.findViewById(R.id.et_profile_password_old);
		pw = (EditText) view.findViewById(R.id.et_profile_password);
		pw_cfm = (EditText) view.findViewById(R.id.et_profile_password_cfm);
		vehicle_iu = (EditText) view.findViewById(R.id.et_profile_iu);

		gender = (Spinner) view.findViewById(R.id.sp_profile_gender);

		// The gender spinner is only set from server data and is not re-enabled by the edit
		// toggle, so gender is never user-editable here.
		gender.setEnabled(false);

		photo_dp = (ImageView) view.findViewById(R.id.iv_profile_dp);

		tbr_profile_ic = (TableRow) view.findViewById(R.id.tbr_profile_ic);
		tbr_profile_dp = (TableRow) view.findViewById(R.id.tbr_profile_dp);

		// The photo row gets its listener now but stays disabled until edit mode enables it, so
		// taps open the chooser only while editing.
		tbr_profile_dp.setOnClickListener(this);
		tbr_profile_dp.setEnabled(false);

		tbr_profile_email = (TableRow) view
				.findViewById(R.id.tbr_profile_email);
		tbr_profile_postal = (TableRow) view
				.findViewById(R.id.tbr_profile_postal);
		tbr_profile_unit = (TableRow) view.findViewById(R.id.tbr_profile_unit);
		tbr_profile_oldpw = (TableRow) view
				.findViewById(R.id.tbr_profile_oldpw);
		tbr_profile_pw = (TableRow) view.findViewById(R.id.tbr_profile_pw);
		tbr_profile_cfm = (TableRow) view.findViewById(R.id.tbr_profile_cfm);
		tbr_profile_iu = (TableRow) view.findViewById(R.id.tbr_profile_iu);

		// The IU row is shown only when the current store config enables it; the null checks let
		// layouts without that row skip the change.
		if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE)
				.isShowIU()) {
			if (tbr_profile_iu != null) {
				tbr_profile_iu.setVisibility(View.VISIBLE);
			}
		} else {
			if (tbr_profile_iu != null) {
				tbr_profile_iu.setVisibility(View.GONE);
			}
		}

		layout_switch = (LinearLayout) view
				.findViewById(R.id.layout_profile_switch);

		profile_link = (LinkEnabledTextView) view
				.findViewById(R.id.tv_profile_link);
		// Links found in the row's own text are registered with this fragment as listener;
		// whichever link is tapped, onTextLinkClick opens the PDPA dialog.
		profile_link.setOnTextLinkClickListener(this);
		profile_link
				.gatherLinksForText(profile_link.getText().toString());

		// Link spans only receive taps under a LinkMovementMethod, so one is installed when
		// missing and the view allows clickable links.
		MovementMethod m = profile_link.getMovementMethod();
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (profile_link.getLinksClickable()) {
				profile_link.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		sw_email = (Switch) view.findViewById(R.id.sw_profile_email);
		sw_sms = (Switch) view.findViewById(R.id.sw_profile_sms);
		sw_mail = (Switch) view.findViewById(R.id.sw_profile_mail);

		// All three switches share this fragment as listener, which keeps the switch_*_status
		// flags in step with their checked state.
		sw_email.setOnCheckedChangeListener(this);
		sw_sms.setOnCheckedChangeListener(this);
		sw_mail.setOnCheckedChangeListener(this);

		logout = (Button) view.findViewById(R.id.b_profile_logout);
		logout.setOnClickListener(this);
	}

	/**
	 * Binds the dialog's decline button to this fragment so onClick can dismiss dialog_pdpa by the
	 * button's id.
	 */
	private void initUIPDPADialog(Dialog dialog) {
		dialog_cancel_pdpa = (Button) dialog
				.findViewById(R.id.b_register_pdpa_decline);

		dialog_cancel_pdpa.setOnClickListener(this);
	}

	/**
	 * Each call builds a new dialog and overwrites dialog_pdpa, so the decline button always
	 * dismisses the most recently shown one.
	 */
	private void showPDPADialog() {
		dialog_pdpa = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog_pdpa.setContentView(R.layout.android_pdpa_profile_webview);
		initUIPDPADialog(dialog_pdpa);

		dialog_pdpa.setCancelable(true);

		// The current window attributes are copied and widened to match parent in both directions,
		// then applied after show() once the dialog window is up.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog_pdpa.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog_pdpa.show();
		dialog_pdpa.getWindow().setAttributes(lp);
	}

	// ======================================================================
	// IMAGE UPLOAD STUFF
	// ======================================================================
	protected void imageInit() {
		StorageUtils.getCacheDirectory(getActivity());

		// Loading and empty URIs both show the placeholder drawable. Memory and disc caching are
		// off, so each display fetches the picture again. MaskBitmapDisplayer draws the result
		// into the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.register_dp2x)
				.showImageForEmptyUri(R.drawable.register_dp2x)
				.cacheInMemory(false).cacheOnDisc(false)
				.resetViewBeforeLoading(true)
				.displayer(new MaskBitmapDisplayer(this.getActivity())).build();

		// The disc cache limit is 52428800 bytes, which is 50 × 1024 × 1024; up to five threads
		// load images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(5)
				.discCacheSize(52428800) // 50 MB
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		// The loader comes from ProfileImageLoader.getInstance_2() and is initialised with this
		// config before any displayImage call in the fetch task or onActivityResult.
		imageLoader = ProfileImageLoader.getInstance_2();
		imageLoader.init(config);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Logout overwrites the stored credentials and identifiers with empty strings and clears
		// loginCheck. commit() writes synchronously, so the home screen that follows already sees
		// the user as logged out.
		case R.id.b_profile_logout:

			FlurryAgent.logEvent("User is logged out");

			SharedPreferences sharedPref = getActivity().getSharedPreferences(
					"CapitastarLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			prefEditor.putString("ic", "");
			prefEditor.putString("password", "");
			prefEditor.putString("token", "");
			prefEditor.putString("name", "");
			prefEditor.putString("customerNo", "");
			prefEditor.putString("memberNo", "");
			prefEditor.putBoolean("loginCheck", false);
			prefEditor.commit();
			FragmentManager fragmentManager = getFragmentManager();

			// Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack
			// before the home fragment replaces the content frame.
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Fragment fragment = new CapitastarHome();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(null).commit();
			break;

		case R.id.tbr_profile_dp:
			openImageIntent();
			break;

		// This id belongs to the button inside the PDPA dialog, bound in initUIPDPADialog, not to
		// the fragment layout.
		case R.id.b_register_pdpa_decline:
			dialog_pdpa.dismiss();
			break;
		}

	}

	/**
	 * Builds a chooser with gallery content pickers as the main target and every installed camera
	 * activity as extra initial intents.
	 */
	private void openImageIntent() {
		// Determine Uri of camera image to save.
		File root = new File(getActivity().getExternalCacheDir() + File.separator
				+ "Capitastar" + File.separator);
		// The camera output goes to a random UUID file name under the app's external cache
		// directory. Camera apps usually return no data when EXTRA_OUTPUT is set, so the URI is
		// kept in outputFileUri for onActivityResult.
		root.mkdirs();

		final String fname = UUID.randomUUID().toString();
		final File sdImageMainDirectory = new File(root, fname);
		outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getActivity()
				.getPackageManager();
		// One explicit intent is made per activity that handles image capture, each aimed at its
		// component and given the same output URI.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		// Any image MIME type is accepted from content providers such as the gallery or file
		// pickers.
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				getString(R.string.profile_dp_intent_title));

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		// Request code 1 is the case onActivityResult handles for both camera and gallery results.
		startActivityForResult(chooserIntent, 1);

	}

	// This method should be overrode by child activity class
	protected void OnGetProfilePostExec(SoapObject address_sub, UserModel user){
		// Only the HOME address entry changes the form; other address types pass through unchanged
		// because this runs once per entry of the addresses list.
		if (address_sub.getPropertyAsString("address-type").equals("HOME")) {
			String unit_str = address_sub.getPropertyAsString("address2");
			unit_str.replace("![CDATA[", "");
			unit_str.replace("]]", "");
			// The unit text is run through SoapRequest.parseResponse before the emptiness test,
			// and the postal code is parsed the same way inline.
			unit_str = SoapRequest.parseResponse(unit_str);

			if (unit_str.equals("")
					&& SoapRequest.parseResponse(
							address_sub.getPropertyAsString("postal-code"))
							.equals("")) {
				// Both fields empty marks the member as foreign. The postal and unit rows become
				// INVISIBLE, which still keeps their space, so negative top margins pull the rows
				// below up over the gap.
				FLAG_FOREIGNER = true;
				tbr_profile_postal.setVisibility(View.INVISIBLE);
				tbr_profile_unit.setVisibility(View.INVISIBLE);

				// The email row becomes the last visible row of the form block, so it takes the
				// bottom-row background.
				tbr_profile_email
						.setBackgroundResource(R.drawable.register_form_bottom);

				// This is your new LayoutParams instance.
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				TableRow.LayoutParams params_logout = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				TableRow.LayoutParams params_switch = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				// applyDimension multiplies dips by the display density and the cast truncates. At
				// density 2.0, -120dp becomes -240px for the old-password row, -60dp becomes
				// -120px for the switch block, and 15dp becomes 30px for the logout button.
				int dp_value = (int)TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, -120, getResources().getDisplayMetrics());

				// Here your new value is set.
				params.setMargins(0, dp_value, 0, 0);

				tbr_profile_oldpw.setLayoutParams(params);

				int switch_dp_value = (int)TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, -60, getResources().getDisplayMetrics());
				params_switch.setMargins(0, switch_dp_value, 0, 0);
				layout_switch.setLayoutParams(params_switch);

				int logout_dp_value = (int)TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
				params_logout.setMargins(0, logout_dp_value, 0, 0);
				logout.setLayoutParams(params_logout);

				// Hidden fields must not keep earlier validation errors, since save does not
				// validate them in foreign mode.
				postal.setError(null);
				unit.setError(null);
			} else {
				FLAG_FOREIGNER = false;
				tbr_profile_postal.setVisibility(View.VISIBLE);
				tbr_profile_unit.setVisibility(View.VISIBLE);

				// With the postal and unit rows shown again, the email row returns to a middle-row
				// background.
				tbr_profile_email
						.setBackgroundResource(R.drawable.register_form_mid);

				// This is your new LayoutParams instance.
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				// A zero-margin params object is set on the new-password row.
				params.setMargins(0, 0, 0, 0);
				tbr_profile_pw.setLayoutParams(params);

				// The stored unit and postal values fill both the visible fields and the shared
				// user model that SoapGetProfile saves afterwards.
				String unitNo = SoapRequest.parseResponse(unit_str);
				unit.setText(unitNo);
				user.setUnitNo(unitNo);
				String postalCode = SoapRequest.parseResponse(address_sub
						.getPropertyAsString("postal-code"));
				postal.setText(postalCode);
				user.setPostalCode(postalCode);
			}
		}
	
	}
	// This method should be overrode by child activity class
	protected void onGetProfileRespond(SoapObject resultObj, UserModel user){
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.profile_context_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// One menu item acts as a toggle. In edit mode it validates and submits, then disables the
		// fields; otherwise it enables the editable fields and relabels itself as save.
		case R.id.action_save:
			if (editing_mode) {
				// Gets one Boolean per validated field from FormValidation.validationSetError; a
				// single false anywhere blocks the submit.
				ArrayList<Boolean> profile_fields = new ArrayList<Boolean>();

				// MOBILE
				profile_fields
				.add(FormValidation.validationSetError(
						getActivity(), mobile
								.getText().toString(),
						FormValidation.PHONE,
						mobile));

				// EMAIL
				profile_fields
				.add(FormValidation.validationSetError(
					getActivity(), email.getText()
						.toString(),
					FormValidation.EMAIL,
					email));

				// Postal and unit are checked only for non-foreign members, matching the rows
				// OnGetProfilePostExec hides.
				if (!FLAG_FOREIGNER) {
					// PostalCode
					profile_fields
						.add(FormValidation.validationSetError(
							getActivity(), postal
							.getText().toString(),
							FormValidation.POSTAL,
							postal));
					// Unit
					profile_fields
							.add(FormValidation.validationSetError(
								getActivity(),
								unit.getText()
									.toString(),
								FormValidation.UNIT,
								unit));
				} else {
					postal.setError(null);
					unit.setError(null);
				}

				if (CapitastarConst.getCurrentCountry(
						CapitastarConst.CAPITA_STORE).isShowIU()) {
					profile_fields
							.add(FormValidation.validationSetError(
								getActivity(), vehicle_iu
										.getText().toString(),
										FormValidation.VEHICLE_IU,
										vehicle_iu));
				} else{
					try{
						// The catch covers a vehicle_iu that is null when the layout has no IU
						// field, since findViewById returns null for a missing id.
						vehicle_iu.setError(null);
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}

				// A new SoapObject per save attempt keeps password keys from an earlier attempt
				// out of this one.
				editInfo = new SoapObject();

				boolean password_inputted = true;
				boolean password_match = false;

				// All three password fields empty means no password change, and their errors are
				// cleared. Otherwise all three are validated, and the new password must equal the
				// confirmation and differ from the old one; only then are oldPw and Pw added.
				if (pw_old.getText().toString().equals("")
						&& pw.getText().toString().equals("")
						&& pw_cfm.getText().toString().equals("")) {
					password_inputted = false;

					pw_old.setError(null);
					pw.setError(null);
					pw_cfm.setError(null);
				} else {
					profile_fields
							.add(FormValidation.validationSetError(
								getActivity(), pw_old
										.getText().toString(),
										FormValidation.PW,
										pw_old));
					profile_fields
							.add(FormValidation.validationSetError(
								getActivity(), pw
										.getText().toString(),
										FormValidation.PW,
										pw));
					profile_fields
							.add(FormValidation.validationSetError(
								getActivity(), pw_cfm
										.getText().toString(),
										FormValidation.PW,
										pw_cfm));

					if (!pw.getText().toString()
							.equals(pw_cfm.getText().toString())) {
						pw_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
						password_match = false;
					} else if (pw.getText().toString()
							.equals(pw_old.getText().toString())) {
						pw.setError(getString(R.string.error_profile_oldpw_same));
						password_match = false;

					} else {
						pw_cfm.setError(null);
						password_match = true;

						editInfo.addProperty("oldPw", pw_old.getText()
								.toString());
						editInfo.addProperty("Pw",pw.getText().toString());
					}
				}

				// A subclass may return extra validation results; null means none and is skipped.
				ArrayList<Boolean> validateResultBeforeSubmit = onValidateBeforeSubmit();
				if (validateResultBeforeSubmit != null) {
					profile_fields.addAll(validateResultBeforeSubmit);
				}

				// && binds tighter than ||, so this reads as (all valid and no password entered)
				// or (all valid and password entered and matched). For example, valid fields with
				// a mismatched confirmation make both sides false and show the invalid-fields
				// message.
				if (!profile_fields.contains(false)
						&& !password_inputted
						|| !profile_fields.contains(false)
								&& password_inputted && password_match) {

					// Sending updated value to server
					editInfo.addProperty("mobile", mobile.getText()
							.toString());
					editInfo.addProperty("email", email.getText().toString());
					editInfo.addProperty("postal", postal.getText().toString());
					editInfo.addProperty("unit", unit.getText().toString());

					if (CapitastarConst.getCurrentCountry(
							CapitastarConst.CAPITA_STORE).isShowIU()) {
						// The IU is sent only when the store shows IU and
						// StringUtil.checkStringForNullEmpty accepts the entered text.
						if (StringUtil.checkStringForNullEmpty(vehicle_iu
								.getText().toString())) {
							editInfo.addProperty("vehicle_iu", vehicle_iu
									.getText().toString());
						}
					}

					// The switch flags go to the server as "true" or "false" strings under fixed
					// keys.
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

					// Store changed name to shared preference
					sharedPref = this.getActivity().getSharedPreferences(
							"CapitastarLogin", Context.MODE_PRIVATE);
					prefEditor = sharedPref.edit();
					prefEditor.putString("name", name.getText().toString());
					prefEditor.commit();

					// Runs after editInfo holds every base field and before the task starts, so an
					// override can still add properties to editInfo.
					this.onBeforeSubmit(); // Call before submit function

					// storeProfile arrives as params[0] and editInfo as params[1] in
					// doInBackground.
					new SoapUpdateProfile().execute(storeProfile,
							editInfo); // Submit

					// The form leaves edit mode as soon as the task is started, without waiting
					// for the server's answer.
					editing_mode = false;
					item.setTitle(getString(R.string.profile_edit_button_text));

					tbr_profile_dp.setEnabled(false);
					mobile.setEnabled(false);
					email.setEnabled(false);
					postal.setEnabled(false);
					unit.setEnabled(false);
					pw_old.setEnabled(false);
					pw.setEnabled(false);
					pw_cfm.setEnabled(false);

					if (CapitastarConst.getCurrentCountry(
							CapitastarConst.CAPITA_STORE).isShowIU()) {
						vehicle_iu.setEnabled(false);
					}

					sw_email.setEnabled(false);
					sw_sms.setEnabled(false);
					sw_mail.setEnabled(false);
				} else {
					Crouton.makeText(getActivity(),
							getString(R.string.error_profile_invalidfields),
							Style.ALERT).show();
				}

			} else { // profile make editable here

				tbr_profile_dp.setEnabled(true);
				mobile.setEnabled(true);
				email.setEnabled(true);
				postal.setEnabled(true);
				unit.setEnabled(true);
				pw_old.setEnabled(true);
				pw.setEnabled(true);
				pw_cfm.setEnabled(true);

				if (CapitastarConst.getCurrentCountry(
						CapitastarConst.CAPITA_STORE).isShowIU()) {
					vehicle_iu.setEnabled(true);
				}

				sw_email.setEnabled(true);
				sw_sms.setEnabled(true);
				sw_mail.setEnabled(true);

				item.setTitle(getString(R.string.profile_save_button_text));
				editing_mode = true;
			}

			break;
		// Back Button
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// This method should be overrode by child activity class
	protected ArrayList<Boolean> onValidateBeforeSubmit() {
		return null;
	}

	// This method should be overrode by child activity class
	protected void onBeforeSubmit() {

	}

	/**
	 * Protected so subclasses can read or extend the request in onBeforeSubmit.
	 */
	protected SoapObject editInfo;

	/**
	 * Runs the profile update, an optional password change and an optional photo upload off the UI
	 * thread. It yields either the thrown Exception or a Boolean[2] of update and password
	 * results.
	 */
	protected class SoapUpdateProfile extends
			AsyncTask<SoapObject, Void, Object> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A blocking progress dialog is shown until onPostExecute dismisses it on either
			// outcome.
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(SoapObject... params) {
			// changePw stays false when no password keys were sent, so the second result slot
			// reads false in that case.
			boolean updateStatus, changePw = false;
			try {
				SoapRequest soapRequest = new SoapRequest(getActivity());
				String token = CapitastarConfig.getToken(getActivity());

				LogUtil.L("TOKEN SoapUpdateProfile: " + (token == null ? "none" : "present"));

				updateStatus = soapRequest.updateProfile(params[0], params[1]);

				// The password keys exist only when the save path found the new password matched
				// and differed from the old one.
				if (params[1].hasProperty("oldPw")
						|| params[1].hasProperty("Pw")) {
					changePw = soapRequest.requestChangePw(token,
							params[1].getPropertyAsString("oldPw"),
							params[1].getPropertyAsString("Pw"));
				}
				// The photo is sent as a multipart POST with the customer number in the nric part,
				// the parts from addRequiredMultipartEntity, and the bitmap as a JPEG at quality
				// 50 named profile.jpg.
				if (photo_select) {
					HttpClient client = new DefaultHttpClient();
					try {
					HttpPost post = new HttpPost(CapitastarConst.URL_profile);

					MultipartEntity reqEntity = new MultipartEntity();

					reqEntity.addPart(
							"nric",
							new StringBody(CapitastarConfig
									.getCustomerNo(getActivity())));
					reqEntity = CapitastarConst.addRequiredMultipartEntity(
							getActivity(), reqEntity);

					Bitmap bitmap = crop_image;

					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
					byte[] ba = bao.toByteArray();
					reqEntity.addPart("file", new ByteArrayBody(ba,
							"profile.jpg"));

					post.setEntity(reqEntity);

					HttpResponse response = client.execute(post);
					HttpEntity resEntity = response.getEntity();
					// Consuming the entity releases the response stream, and the finally block
					// shuts down the client's connection manager even when the upload throws.
					if (resEntity != null) {
						resEntity.consumeContent();
					}
					// Clearing the flag lets the next onResume fetch the profile again.
					photo_select = false;

					// Clean the cache to let the image reloaded
					FileCache fileCache = new FileCache(getActivity());
					fileCache.clearFile(photo_url);

					// Clear the cache of the image to reload it
					MemoryCacheUtils.removeFromCache(photo_url,
							imageLoader.getMemoryCache());
					// remove file from cache
					DiscCacheUtils.removeFromCache(photo_url,
							imageLoader.getDiscCache());
					File imageFile = imageLoader.getDiscCache().get(photo_url);
					if (imageFile.exists()) {
						imageFile.delete();
					}
					} finally {
						client.getConnectionManager().shutdown();
					}
				}

			} catch (Exception e) {
				// Returning the exception instead of throwing lets onPostExecute show its message
				// on the UI thread.
				return e;
			}
			return new Boolean[] { updateStatus, changePw };
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			if (result instanceof Exception) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Exception) result).getMessage(),
						Style.ALERT).show();
			} else if (result instanceof Boolean[]) {
				Boolean[] resultStatus = (Boolean[]) result;
				// Slot 0 is the profile update and slot 1 the password change. Both success
				// branches clear the password fields; a failed profile update shows the failure
				// message whatever slot 1 holds.
				if (resultStatus[0]) {
					if (resultStatus[1]) {

						pw_old.setText("");
						pw.setText("");
						pw_cfm.setText("");

						Crouton.makeText(getActivity(),
								getString(R.string.success_profile_edit_both),
								Style.CONFIRM).show();
						FlurryAgent.logEvent("User profile is updated");
					} else {

						pw_old.setText("");
						pw.setText("");
						pw_cfm.setText("");

						Crouton.makeText(
								getActivity(),
								getString(R.string.success_profile_edit_profile),
								Style.CONFIRM).show();
						FlurryAgent.logEvent("User profile is updated");
					}

				} else {
					Crouton.makeText(getActivity(),
							getString(R.string.error_profile_failed),
							Style.ALERT).show();
				}
			}
		}
	}

	/**
	 * Looks up a token by the IC passed in and fetches the profile with it. It yields either the
	 * list [profile, bitmap], the member-not-exist string, or an Exception.
	 */
	private class SoapGetProfile extends AsyncTask<String, Void, Object> {

		ProgressDialog progressDialog;
		/**
		 * The user model is read from saved config when the task is created. It is updated from
		 * the response and saved back under the same key, so fields the response lacks keep their
		 * earlier values.
		 */
		UserModel user = CapitastarConfig.getProfileUser(getActivity(),
				"getProfile_user");

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(String... params) {
			SoapRequest soapRequest = new SoapRequest(getActivity());
			ArrayList<Object> returnArrayList = new ArrayList<Object>();
			String token = null;
			Bitmap user_dp = null;
			SoapObject profile;

			try {
				// The IC arrives as params[0] from onResume; the token is looked up only for a
				// non-empty IC.
				if (params[0] != null && !params[0].equals("")) {
					token = soapRequest
							.requestSearchProfileGetField(getActivity(),
									params[0], SoapRequest.searchType.TOKEN);
				} 

				// The lookup can return the localized member-not-exist message; returning it sends
				// onPostExecute down its String branch.
				if (token.equals(getString(R.string.error_membernotexist))) {
					return token;
				}
				profile = soapRequest.requestGetProfile(token);
				JsonRequest jsonReq = new JsonRequest();
				
				// For example, customer number "ab12 " with Locale.US upper-casing and trim gives
				// a URL ending in "/profiles/profile-AB12.jpg". The fixed locale keeps casing the
				// same on every device language.
				photo_url = CapitastarConst.URL +
						"/profiles/profile-" +
                         CapitastarConfig.getCustomerNo(getActivity())
                         .toUpperCase(Locale.US).trim() + ".jpg";
				user.setProfileURL(photo_url);
				
				// Clear the cache of the image to reload it
				MemoryCacheUtils.removeFromCache(photo_url,
						imageLoader.getMemoryCache());
				DiscCacheUtils.removeFromCache(photo_url,
						imageLoader.getDiscCache());

				// doInBackground runs off the main thread, so the view update is posted to the UI
				// thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						imageLoader.displayImage(photo_url, photo_dp);
					}
				});
			} catch (Exception e) {
				return e;
			}
			returnArrayList.add(profile);
			// The local user_dp is declared null and not assigned in this method, so index 1 of
			// the list holds null here.
			returnArrayList.add(user_dp);
			return returnArrayList;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result instanceof Exception) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((Exception) result).getMessage(),
						Style.ALERT).show();
			} else if (result instanceof ArrayList) {
				// Index 1 holds the bitmap and index 0 the profile, in the order doInBackground
				// added them.
				Bitmap dp = (Bitmap) ((ArrayList<?>) result).get(1);
				if (dp != null) {
					photo_dp.setImageBitmap(dp);
				}
				ArrayList<?> result_array = (ArrayList<?>) result;
				SoapObject resultObj = (SoapObject) result_array.get(0);
				
				onGetProfileRespond(resultObj, user);
				
				if (resultObj != null) {
					// Kept so the next save can pass this profile to SoapUpdateProfile as its
					// base.
					storeProfile = resultObj;
                               
					String firstname = SoapRequest.parseResponse(resultObj
							.getPropertyAsString("first-name"));
					name.setText(firstname);
					user.setName(firstname);

					String userIC = SoapRequest.parseResponse(resultObj
							.getPropertyAsString("ic"));
					ic.setText(userIC);
					user.setIc(userIC);
					
					String userMobile = SoapRequest.parseResponse(resultObj
							.getPropertyAsString("mobile-phone"));
					mobile.setText(userMobile);
					user.setMobileNo(userMobile);
					
					String userEmail = SoapRequest.parseResponse(resultObj
							.getPropertyAsString("email"));
					email.setText(userEmail);
					user.setEmail(userEmail);
					
					String date;

					// The displayed birth date uses the Japanese format for that store, while the
					// user model always stores the parse_date form.
					if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
						date = DateTimeUtil.parse_date_jap(resultObj
								.getPropertyAsString("birthdate"));
					} else {
						date = DateTimeUtil.parse_date(resultObj
								.getPropertyAsString("birthdate"));
					}
					dob.setText(date);
					user.setDateOfBirth(DateTimeUtil.parse_date(resultObj.getPropertyAsString("birthdate")));

					// Each address entry goes through the overridable hook, which fills unit and
					// postal for the HOME address.
					SoapObject address = (SoapObject) resultObj.getProperty("addresses");
					if (address != null) {
						for (int i = 0; i < address.getPropertyCount(); i++) {
							SoapObject address_sub = (SoapObject) address.getProperty(i);
							OnGetProfilePostExec(address_sub, user);
						}
					}

					// Each property child carries name, value and code, and is matched by name.
					// For Gender, "Male" or code "M" selects index 0 and "Female" or "F" selects
					// index 1; any other value leaves the spinner as it was.
					SoapObject property_root = (SoapObject) resultObj.getProperty("properties");
					if (property_root != null) {
						for (int i = 0; i < property_root.getPropertyCount(); i++) {
							// GENDER
							SoapObject property_child = (SoapObject) property_root.getProperty(i);
							String name = property_child.getPropertyAsString("name");
							if(name.equals("Gender")){
								if (property_child.getPropertyAsString("value")
										.equals("Male")
										|| property_child.getPropertyAsString(
												"code").equals("M")) {
									gender.setSelection(0);
									user.setGender(0);
								} else if (property_child.getPropertyAsString(
										"value").equals("Female")
										|| property_child.getPropertyAsString(
												"code").equals("F")) {
									gender.setSelection(1);
									user.setGender(1);
								}
							}else if(name.equals("PA")){
							// PA MEMBER
								if (property_child.getPropertyAsString("value")
										.equals("YES")
										|| property_child.getPropertyAsString(
												"code").equals("YES")) {
									user.setPAMember(true);
								}else{
									user.setPAMember(false);
								}
							}else if(name.equals("PAMEMBERNO")){
							// PA MEMBERNO
							if (StringUtil
									.checkStringForNullEmpty(property_child
											.getPropertyAsString("value"))) {
								user.setPAMemberNo(SoapRequest.parseResponse(property_child
										.getPropertyAsString("value")));
							}
							}else if(name.equals("PAMEMBERCANN")){
							// PA MEMBERCANN
							if (StringUtil
									.checkStringForNullEmpty(property_child
											.getPropertyAsString("value"))) {
								user.setPAMemberCANN(SoapRequest
										.parseResponse(property_child
												.getPropertyAsString("value")));
							}
							}else if(name.equals("PAMEMBEREXPIRY")){
							// PA MEMBEREXPIRY DATE
							if (StringUtil
									.checkStringForNullEmpty(property_child
											.getPropertyAsString("value"))) {
								user.setPAMemberExpiryDate(SoapRequest
										.parseResponse(property_child
												.getPropertyAsString("value")));
							}
							}else if(name.equals("PAMEMBERACTIVATEDDATE")){
							// PA MEMBERACTIVATEDDATE
							if (StringUtil
									.checkStringForNullEmpty(property_child
											.getPropertyAsString("value"))) {
								user.setPAMemberActivatedDate(SoapRequest
										.parseResponse(property_child
												.getPropertyAsString("value")));
								}
							}else if(name.equals("IU Number")){
							// IU NUMBER
							if (StringUtil
									.checkStringForNullEmpty(property_child
											.getPropertyAsString("value"))) {
								vehicle_iu.setText(SoapRequest
										.parseResponse(property_child
												.getPropertyAsString("value")));
								user.setVehicleIU(SoapRequest
										.parseResponse(property_child
												.getPropertyAsString("value")));
								}
							}
							
						}
					}

					SoapObject pdpa_root = (SoapObject) resultObj
							.getProperty("contact-preferences");
					// The contact preferences list the channels the member opted out of. All
					// switches start checked, and each listed channel is unchecked. For example, a
					// list holding only "SMS" leaves email and mail on and SMS off. Each
					// setChecked call fires onCheckedChanged, which updates the matching status
					// flag.
					if (pdpa_root != null) {
						sw_email.setChecked(true);
						user.setSubscribeToEmail(true);
						sw_sms.setChecked(true);
						user.setSubscribeToSMS(true);
						sw_mail.setChecked(true);
						user.setSubscribeToMail(true);
						for (int j = 0; j < pdpa_root.getPropertyCount(); j++) {
							if (pdpa_root.getProperty(j).toString()
									.equals("EMAIL")) {
								sw_email.setChecked(false);
								user.setSubscribeToEmail(false);
							} else if (pdpa_root.getProperty(j).toString()
									.equals("SMS")) {
								sw_sms.setChecked(false);
								user.setSubscribeToSMS(false);
							} else if (pdpa_root.getProperty(j).toString()
									.equals("MAIL")) {
								sw_mail.setChecked(false);
								user.setSubscribeToMail(false);
							}
						}
					} else {
						// With no preferences element, all three channels are treated as opted in.
						sw_email.setChecked(true);
						user.setSubscribeToEmail(true);
						sw_sms.setChecked(true);
						user.setSubscribeToSMS(true);
						sw_mail.setChecked(true);
						user.setSubscribeToMail(true);
					}
				}

				// Eligibility needs PA membership, a member number that passes
				// checkStringForNullEmpty, a non-empty expiry date, and
				// DateTimeUtil.checkDateBefore(now, expiry) after the expiry is read with
				// backparse_date.
				if(user.isPAMember()
						&& StringUtil
								.checkStringForNullEmpty(user
										.getPAMemberNo())
						&& !TextUtils
								.isEmpty(user.getPAMemberExpiryDate())
						&& DateTimeUtil
								.checkDateBefore(
										DateTimeUtil.getNow(),
										DateTimeUtil
												.backparse_date(user.getPAMemberExpiryDate()))){
					user.setEligibleForPAGame(true);
				}else{
					user.setEligibleForPAGame(false);
				}
				
				// The model is saved even when resultObj was null; in that case it holds the photo
				// URL and eligibility but keeps earlier profile fields.
				CapitastarConfig.setProfileUser(getActivity(), "getProfile_user",user);
				
			} else if (result instanceof String) {
				Crouton.makeText(
						getActivity(),
						getString(R.string.error_header)
								+ ((String) result),
						Style.ALERT).show();
			}

		}
	}

	// IMAGE UPLOAD STUFF
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only RESULT_OK results are handled; a cancelled chooser leaves the photo state
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri selectedImage;
			switch (requestCode) {
			case 1:

				// Save camera image.
				final boolean isCamera;
				// A null intent or the image-capture action means a camera result, whose photo is
				// at outputFileUri. Otherwise the picked content URI comes from data.getData().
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

				if (isCamera) {
					selectedImage = outputFileUri;
				} else {
					if (data == null) {
						selectedImage = null;
					} else {
						selectedImage = data.getData();
					}
				}

				if (selectedImage != null) {
					String path = selectedImage.toString();
					// The preview is loaded from the picked URI, and the same image is decoded
					// into crop_image for the upload.
					imageLoader.displayImage(path, photo_dp);
					crop_image = ReceiptImage.readBitmap(selectedImage,
							getActivity(), 3);
					// Camera shots are also inserted into the device media store under a random
					// UUID title.
					if (isCamera) {
						@SuppressWarnings("unused")
						String photo_insert = MediaStore.Images.Media
								.insertImage(
										getActivity().getContentResolver(),
										crop_image, UUID.randomUUID()
												.toString(),
										"Capitastar Profile Image");
					}
					// Marks the photo for upload on the next save and stops onResume from
					// refetching the profile.
					photo_select = true;

					FlurryAgent.logEvent("User profile picture is updated");

				}
				break;

			case 2:
				// Save captured image here
				Bundle extras2 = data.getExtras();
				if (extras2 != null) {
					crop_image = (Bitmap) extras2.getParcelable("data");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					result.compress(Bitmap.CompressFormat.JPEG, 50, baos);

					@SuppressWarnings("unused")
					String photo_insert = MediaStore.Images.Media
							.insertImage(
									getActivity().getContentResolver(),
									crop_image, UUID.randomUUID()
											.toString(),
									"Capitastar Profile Image");

					photo_dp.setImageBitmap(result);

					photo_select = true;
				}

				break;
			}

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This also runs when SoapGetProfile calls setChecked, so the flags follow both user taps
		// and the loaded preferences.
		switch (buttonView.getId()) {
		case R.id.sw_profile_email:

			if (isChecked) {
				switch_email_status = true;
			} else {
				switch_email_status = false;
			}

			break;
		case R.id.sw_profile_sms:

			if (isChecked) {
				switch_sms_status = true;
			} else {
				switch_sms_status = false;
			}

			break;
		case R.id.sw_profile_mail:

			if (isChecked) {
				switch_mail_status = true;
			} else {
				switch_mail_status = false;
			}

			break;
		}

	}

	@Override
	public void onTextLinkClick(View textView, String clickedString) {
		// Every link in the profile text opens the same dialog, whatever string was tapped.
		showPDPADialog();
	}

}
