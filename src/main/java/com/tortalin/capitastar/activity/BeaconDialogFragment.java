/*
 * Builds a custom framework dialog that shows one beacon coupon: an image loaded from a URL, plus
 * message, merchant and discount text. onCreateDialog first reads the argument bundle into string
 * fields, then creates the dialog from its layout. initUI then binds the views and, through
 * imageInit, configures the beacon image loader before it requests the image. Cancelability comes
 * from setCancelableSetting, which only takes effect if called before the dialog is created. Each
 * resume registers the crash reporter with automatic upload.
 */
package com.tortalin.capitastar.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.image.BeaconImageLoader;
import com.tortalin.capitastar.util.CapitastarConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BeaconDialogFragment extends DialogFragment  {

	private Context context;
	protected WelcomeDialog.OnDialogClickedListener callback = null;
	private boolean mDialogCancelable = true;
	private Fragment mOverrideHomeFragment;
	/**
	 * These defaults of "" stay in place for any key absent from the arguments, which the equals
	 * checks in initUI rely on.
	 */
	private String title = "";
	private String message = "";
	private String storeName = "";
	private String imageUrl = "";
	private String merchant = "";
	private String discount = "";
	private Dialog beacon_dialog;
	private BeaconImageLoader imageLoader;
	private ImageView iv_beacon;
	private TextView tv_description,tv_merchant,tv_discount;

	public static boolean isShow = true;


	FragmentManager fragmentManager;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		// Must run before the Dialog is built, because title feeds setTitle and the other fields
		// feed initUI.
		getDialogArguments();

		beacon_dialog = new Dialog(getActivity());
		beacon_dialog.setTitle(title);
		beacon_dialog.setContentView(R.layout.android_beacon_dialog);
		beacon_dialog.setCancelable(mDialogCancelable);
		// DialogFragment later applies its own cancelable flag to the dialog it manages, so
		// setting only the Dialog would be overridden by the fragment's default.
		setCancelable(mDialogCancelable);

		initUI(beacon_dialog);

		return beacon_dialog;
	}

	/**
	 * Copies each known key into its field. getArguments() must be non-null, so arguments have to
	 * be set before the dialog is shown.
	 */
	private void getDialogArguments() {
		if (getArguments().containsKey("title")) {
			title = getArguments().getString("title");
		}
		if (getArguments().containsKey("message")) {
			message = getArguments().getString("message");
		}
		if (getArguments().containsKey("imageUrl")) {
			imageUrl = getArguments().getString("imageUrl");
		}
		if (getArguments().containsKey("storeName")) {
			storeName = getArguments().getString("storeName");
		}
		if (getArguments().containsKey("merchant")) {
			merchant = getArguments().getString("merchant");
		}
		if (getArguments().containsKey("discount")) {
			discount = getArguments().getString("discount");
		}
	}

	private void initUI(Dialog dialog){
		iv_beacon = (ImageView) dialog.findViewById(R.id.iv_beacon_coupon);
		tv_description = (TextView) dialog.findViewById(R.id.tv_beacon_description);
		tv_merchant = (TextView) dialog.findViewById(R.id.tv_beacon_merchantName);
		tv_discount = (TextView) dialog.findViewById(R.id.tv_beacon_discount);

		// The loader has to be initialised with a configuration before displayImage is called on
		// it.
		imageInit();
		imageLoader.displayImage(imageUrl, iv_beacon);
		tv_description.setText(message);
		// Labels are filled only when a value was supplied; otherwise the layout's own text for
		// these views stays.
		if(!merchant.equals("")){
			tv_merchant.setText("MERCHANT : "+merchant);
		}
		if(!discount.equals("")){
			tv_discount.setText("DISCOUNT : "+discount);
		}
	}
	private void imageInit() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.promo_placeholder)
						// resource or
						// drawable
				.showImageForEmptyUri(R.drawable.promo_placeholder)
						// resource or
						// drawable
				.cacheInMemory(true)
				.resetViewBeforeLoading(true).build();

		// Five loader threads and a disc cache of 50 * 1024 * 1024 = 52,428,800 bytes, with the
		// options above as defaults for every display call.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(5)
				.discCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options)
				.writeDebugLogs()
				.build();

		// The loader obtained here is initialised with this configuration each time a dialog is
		// created.
		imageLoader = BeaconImageLoader.getInstance_2();
		imageLoader.init(config);
	}


	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}


	public void setCancelableSetting(boolean v) {
		mDialogCancelable = v;
	}

	public void setOverrideCurrentFragment(Fragment fragment) {
		mOverrideHomeFragment = fragment;
	}


	/**
	 * Registers HockeyApp's CrashManager for the host activity; the listener returning true sends
	 * stored crash reports without asking the user.
	 */
	private void checkForCrashes() {
		CrashManager.register(getActivity(),
				CapitastarConst.hockeyAppId,
				new CrashManagerListener() {
					@Override
					public boolean shouldAutoUploadCrashes() {
						return true;
					}
				});
	}

	public void setOnDialogClickedListener(
			WelcomeDialog.OnDialogClickedListener listener) {
		callback = listener;
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
