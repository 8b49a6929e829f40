/*
 * Reads device, network, app and screen details from Android system services. The device id,
 * carrier, network code, country code and app version getters also store their result in public
 * static fields, overwritten each time a lookup succeeds.
 */
package com.tortalin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.List;

public class DeviceUtil {

	/**
	 * Device infomation
	 */
	public static String udid, carrier, country_code, network_code,
			app_version_name;
	public static int app_version;

	public static String getDeviceId(Context c) {
		// step 1
		TelephonyManager tManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; a null or empty
		// result makes the code use the ANDROID_ID setting instead.
		udid = tManager.getDeviceId();

		// step 2 for not phone device
		if (udid == null || udid.isEmpty())
			udid = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		return udid;
	}

	public static String getCarrier(Context c) {
		TelephonyManager tManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		carrier = tManager.getNetworkOperatorName();
		return carrier;
	}
	
	
	/**
	 * get Mobile Network Code
	 */
	public static String getMobileNetworkCode(Context c) {
		TelephonyManager tManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator returns the numeric operator code, the mobile country code followed
		// by the network code, not the network code alone.
		network_code = tManager.getNetworkOperator();
		return network_code;
	}

	
	/**
	 * get Mobile Country Code
	 */
	public static String getMobileCountryCode(Context c) {
		TelephonyManager tManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkCountryIso returns the ISO country letters of the current network, not the
		// numeric mobile country code.
		country_code = tManager.getNetworkCountryIso();
		return country_code;
	}
	
	
	/**
	 * getAppVersion
	 * 
	 * @return int version code
	 */
	public static int getAppVersion(Context c) {
		try {
			PackageManager manager = c.getPackageManager();
			PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
			// On NameNotFoundException -1 is returned and app_version keeps its old value.
			app_version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
		return app_version;
	}

	
	/**
	 * Get the version Name of the version one
	 */
	public static String getAppVersionName(Context c) {
		try {
			PackageManager manager = c.getPackageManager();
			PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
			app_version_name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return app_version_name;
	}
	
	
	/**
	 * get device model
	 */
	public static String getDeviceModel(Context context) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already starts with the manufacturer, only the model is used; otherwise
		// both are joined. The check is case-sensitive, so manufacturer "acme" with model "acme
		// X1" gives "Acme X1", and with model "X1" also gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	
	/**
	 * get screen width
	 */
	public static int getScreenWidth(Context c) {
		// The context must be an Activity, or the cast throws ClassCastException; the width is in
		// pixels of the default display.
		Display display = ((Activity) c).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int width = outMetrics.widthPixels;
		return width;
	}

	
	/**
	 * get screen height
	 */
	public static int getScreenHeight(Context c) {
		Display display = ((Activity) c).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		int height = outMetrics.heightPixels;
		return height;
	}

	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			// Only the first character changes; the rest keeps its case.
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which
		// implicit startActivity calls require.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
