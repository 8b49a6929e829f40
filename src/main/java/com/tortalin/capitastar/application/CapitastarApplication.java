package com.tortalin.capitastar.application;

import android.app.Application;

/**
 * The manifest's Application. Tracks whether the main activity and the beacon promo screen are in
 * the foreground, so beacon hits can pick a dialog or a notification.
 */
public class CapitastarApplication extends Application {

	private static boolean activityVisible;
	private static boolean beaconFragmentVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public static boolean isBeaconFragmentVisible() {
		return beaconFragmentVisible;
	}

	public static void beaconFragmentResumed() {
		beaconFragmentVisible = true;
	}

	public static void beaconFragmentPaused() {
		beaconFragmentVisible = false;
	}
}
