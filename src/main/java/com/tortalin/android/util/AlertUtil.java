package com.tortalin.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.tortalin.android.api.StarRatingAsync;
import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.network.NetworkManager;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;

public class AlertUtil {

	private static final Configuration PERSIST = new Configuration.Builder()
			.setDuration(Configuration.DURATION_INFINITE).build();

	// An alert crouton that stays until it is tapped
	public static void persistCrouton(Activity activity, String message) {
		showPersistent(Crouton.makeText(activity, message, Style.ALERT));
	}

	// The same, shown inside viewGroup instead of under the action bar
	public static void persistCrouton(Activity activity, String message, ViewGroup viewGroup) {
		showPersistent(Crouton.makeText(activity, message, Style.ALERT, viewGroup));
	}

	private static void showPersistent(final Crouton crouton) {
		crouton.setConfiguration(PERSIST);
		crouton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crouton.hide(crouton);
			}
		});
		crouton.show();
	}

	public static void showDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Shows the QR code of Base64("memberNo#voucherNo") with the window at full brightness. On close
	 * the brightness mode and level read by the caller (brightness as from
	 * ScreenBrightnessUtil.getScreenBrightness) are put back.
	 */
	public static void showQRDialog(Context context, ContentResolver cResolver, String title, String memberNo,
			String voucherNo, final int brightness, final int isAutoBrightness) {
		final Activity activity = (Activity) context;
		String data;
		try {
			data = Base64.encodeToString((memberNo + "#" + voucherNo).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		ImageView qrView = new ImageView(context);
		qrView.setImageBitmap(QRCodeGenerator.initBarCodeMethod(context, data));

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(qrView)
				.setPositiveButton(R.string.dismiss, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				ScreenBrightnessUtil.recoverBrightnessSetting(activity, isAutoBrightness, brightness);
			}
		});
		ScreenBrightnessUtil.setActScreenBrightness(activity, ScreenBrightnessUtil.MAX_BRIGHTNESS);
		dialog.show();
	}

	/**
	 * Lets the member rate a receipt (1 to 5 stars); StarRatingAsync posts it to
	 * URL_JSON_rating + "/" + receiptNo and tells MyStars the new rating of row position.
	 */
	public static void showRatingDialog(final Activity activity, String title, int rating, final String receiptNo,
			final int position) {
		final RatingBar ratingBar = new RatingBar(activity);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		ratingBar.setRating(rating);
		// Wrapped, so the bar keeps its own width and shows exactly five stars
		LinearLayout container = new LinearLayout(activity);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(container)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkManager.isConnected(activity)) {
							String url = SoapConst.URL_JSON_rating + "/" + Uri.encode(receiptNo);
							new StarRatingAsync(activity).execute(String.valueOf((int) ratingBar.getRating()), url,
									String.valueOf(position));
						} else {
							persistCrouton(activity, activity.getString(R.string.networkMessage));
						}
					}
				})
				.show();
	}
}
