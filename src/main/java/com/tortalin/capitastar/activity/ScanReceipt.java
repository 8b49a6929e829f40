/*
 * Lets a logged-in user supply a receipt image and passes it to ScanReceiptPreview by replacing
 * content_frame. The image comes either from the in-app CameraActivity or from the system gallery
 * picker. Each resume registers crash reporting and redirects to LoginMain when the login check
 * fails. Both pickers need a network connection and show a cancelable progress dialog, which
 * onActivityResult or onImageChosen dismisses. The options menu opens a localized HTML help page
 * in ShowWebView. ImageChooserManager helpers keep their chooser type and file path across
 * instance-state saving.
 */
package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.pritarel.capitastar.china.R;

import java.io.File;
import java.util.UUID;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Scan receipt class
 * 
 */
public class ScanReceipt extends BaseFragment implements OnClickListener, ImageChooserListener {

	/**
	 * Names both the external-cache subfolder used by takePicture and the folder passed to
	 * ImageChooserManager.
	 */
	private final String filename = "Capitastar";

	View view;

	Button camera, gallery;

	TextView receiptNotice;

	Uri selectedImageUri;

	/**
	 * Request code for CameraActivity; the gallery picker uses the literal 3 instead.
	 */
	public static final int REQUEST_CAMARA_SCANNING = 111;
	public static final int REQUEST_PHOTO_ALBUM = 222;
	public static final String EXTRA_PATH_IMAGE_TAKEN = "scanReceiptActivity.pathImageTaken";
	/**
	 * Set by takePicture to the file the camera app is asked to write.
	 */
	private Uri outputFileUri;
	/**
	 * Shown before a picker starts and dismissed when a result or chosen image arrives.
	 */
	private ProgressDialog progressDialog;

	private ImageChooserManager imageChooserManager;
	/**
	 * chooserType and filePath are written in onSaveInstanceState and restored in
	 * onActivityCreated.
	 */
	private int chooserType;
	private String filePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_scan_receipt, container, false);

		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_scan_receipt));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_scan_receipt), "fonts/HelvLight-Regular.ttf");

		initUI(view);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Crash reporting is registered again on every resume.
		checkForCrashes();

		// When the login check fails, LoginMain replaces this screen on the back stack with
		// from_class set to 3.
		boolean checkLogin = CapitastarConfig.loginCheck(this.getActivity());


		if (!checkLogin) {
			Bundle bundle = new Bundle();

			bundle.putInt("from_class", 3);
			android.support.v4.app.Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		}
	}

	private void checkForCrashes() {

		// Returning true uploads crash reports automatically, without asking the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	private void initUI(View view) {
		
		receiptNotice = (TextView) view.findViewById(R.id.tv_receipt_notice);
		
		// The notice text depends on the build-time store constant, not on any runtime setting.
		if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN){
			receiptNotice.setText(R.string.scan_receipt_notice_japan);
		}else{
			receiptNotice.setText(R.string.scan_receipt_notice);
		}
		
		
		camera = (Button) view.findViewById(R.id.b_scan_receipt_camera);
		camera.setOnClickListener(this);

		gallery = (Button) view.findViewById(R.id.b_scan_receipt_gallery);
		gallery.setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.scanreceipt_pdf_context_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_scanreceipt_pdf:

			Bundle bundle = new Bundle();
			bundle.putString("actionbar_title", getActivity().getResources().getString(R.string.menu_scan_receipt));
			
			// get HTML locale based on selected country
			bundle.putString("url", CapitastarConst.GetCapitastarInformationLocale("file:///android_asset/html/how_to_scan_oversized_receipt.html"));
			
			
			// The help page URL is passed through GetCapitastarInformationLocale to pick the asset
			// for the selected country.
			android.support.v4.app.Fragment fragment = new ShowWebView();
			fragment.setArguments(bundle);

			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

			handled = true;
			break;
		}

		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The camera path does its own network check inside scanReceipt; the gallery path checks
		// here.
		case R.id.b_scan_receipt_camera:
			scanReceipt();
			break;
		case R.id.b_scan_receipt_gallery:
			if (NetworkManager.isConnected(getActivity())) {
				progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
				progressDialog.setCancelable(true);
				pickFromGallery();
			} else {
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.receipt_warningMessage), (ViewGroup) view);
			}
			break;
		}
	}

	private void takePicture() {
		// Determine Uri of camera image to save.
		File root = new File(getActivity().getExternalCacheDir() + File.separator + filename + File.separator);
		root.mkdirs();
		// A random UUID file name gives each capture its own file in the cache folder.
		final String fname = UUID.randomUUID().toString();
		final File sdImageMainDirectory = new File(root, fname);
		outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Asks the camera app to write the full image to outputFileUri.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		final Intent chooserIntent = Intent.createChooser(captureIntent, getString(R.string.profile_dp_intent_title));

		startActivityForResult(chooserIntent, 1);
	}

	private void pickFromGallery() {

		final Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(photoPickerIntent, getString(R.string.profile_dp_intent_title));
		// Request code 3 matches the gallery branch in onActivityResult.
		startActivityForResult(chooserIntent, 3);
	}

	// PHOTO/FILE CHOOSER FUNCTIONS
	private void chooseImage_lib() {

		// pick picture chooser type
		chooserType = 291;
		imageChooserManager = new ImageChooserManager(this, 291, filename, true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// The path returned by choose() is kept in filePath so it can be saved and passed to
			// reinitializeImageChooser after recreation.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void takePicture_lib() {

		// capture picture chooser type
		chooserType = 294;
		imageChooserManager = new ImageChooserManager(this, 294, filename, true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// As in chooseImage_lib, the returned path is kept for the saved instance state.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// PHOTO SCANNING / DOCUMENT PROCESSING FUNCTIONS
	public void scanReceipt() {

		// Without a connection, a persistent crouton is shown and no camera activity starts.
		if (NetworkManager.isConnected(getActivity())) {
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
			progressDialog.setCancelable(true);

			Intent intent = new Intent(getActivity(), CameraActivity.class);
			startActivityForResult(intent, REQUEST_CAMARA_SCANNING);
		} else {
			AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.receipt_warningMessage), (ViewGroup) view);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On RESULT_OK the image URI goes to the preview. On RESULT_CANCELED only the progress
		// dialog is dismissed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMARA_SCANNING) {

				Bundle bundle = new Bundle();
				// Tells the preview the image came from CameraActivity; the gallery branch sets
				// is_gallery_image instead.
				bundle.putBoolean("is_scanned_image", true);
				bundle.putParcelable("image_uri", data.getData());
				android.support.v4.app.Fragment fragment = new ScanReceiptPreview();
				fragment.setArguments(bundle);

				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

				// The null check covers results that arrive without a dialog having been shown.
				if (progressDialog != null)
					progressDialog.dismiss();

			} else if (requestCode == 3) {
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_gallery_image", true);
				bundle.putParcelable("image_uri", data.getData());
				android.support.v4.app.Fragment fragment = new ScanReceiptPreview();
				fragment.setArguments(bundle);

				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

				if (progressDialog != null)
					progressDialog.dismiss();

			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	private void reinitializeImageChooser(int chooser_type) {

		imageChooserManager = new ImageChooserManager(this, chooser_type, filename, true);
		imageChooserManager.setImageChooserListener(this);
		// Rebuilds the manager with a chooser type and the saved filePath, so a result can be
		// delivered after the fragment was recreated.
		imageChooserManager.reinitialize(filePath);

	}

	@Override
	public void onImageChosen(final ChosenImage image) {

		Bundle bundle = new Bundle();
		// Unlike the onActivityResult paths, image_uri is passed here as a thumbnail path string
		// rather than a Parcelable Uri.
		bundle.putString("image_uri", image.getFileThumbnail());
		
		android.support.v4.app.Fragment fragment = new ScanReceiptPreview();
		fragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	@Override
	public void onError(final String reason) {

		// When the fragment is detached, getActivity() is null and the error is dropped.
		if ( getActivity() != null ) {
			// Posts to the UI thread so the toast is shown there, whatever thread reported the
			// error.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.L("chooser : " + reason);
	
					if (reason != null) {
						Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
					}
	
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that onActivityCreated can restore them after recreation.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Keys are read only when present, so a bundle from elsewhere leaves the defaults in
		// place.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onActivityCreated(savedInstanceState);
	}
}
