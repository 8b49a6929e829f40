package com.tortalin.android.location;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;

import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.pritarel.capitastar.china.R;

/**
 * Each start takes the newest last known location of the enabled providers, stores it in the
 * Location prefs (locationLat, locationLng) and broadcasts it as BROADCAST_ACTION with the String
 * extras "lat" and "long", then stops.
 */
public class LocationService extends Service {
	// Same text as Capitastar.GET_LOCATION, which the receivers compare against
	public static final String BROADCAST_ACTION = "com.tortalin.android.location.SHOW_LOCATION";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
		} catch (SecurityException e) {
			LogUtil.L("location not permitted : " + e.getMessage());
		}

		if (last != null) {
			CapitastarConfig.setPrefFloat(this, CapitastarConfig.sharedprefLocationLat, last.getLatitude(), CapitastarConfig.SHAREDPREF_LOCATION);
			CapitastarConfig.setPrefFloat(this, CapitastarConfig.sharedprefLocationLng, last.getLongitude(), CapitastarConfig.SHAREDPREF_LOCATION);

			Intent broadcast = new Intent(BROADCAST_ACTION);
			broadcast.putExtra("lat", String.valueOf(last.getLatitude()));
			broadcast.putExtra("long", String.valueOf(last.getLongitude()));
			sendBroadcast(broadcast);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Asks the user to switch location on when it is off
	public static void enableLocationSettings(Context context) {
		if (!LocationUtil.checkLocationEnabled(context))
			showLocationSettingsDialog(context);
	}

	// Same as enableLocationSettings; returns whether location is already on
	public static boolean enableLocationSettingsQRCode(Context context) {
		if (LocationUtil.checkLocationEnabled(context))
			return true;
		showLocationSettingsDialog(context);
		return false;
	}

	private static void showLocationSettingsDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.location_settings_title)
				.setMessage(R.string.location_settings_message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.location_settings_open, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.show();
	}
}
