// Stand-in for Google Play services' GooglePlayServicesUtil: Play services always count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(final Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** True for the codes a user can mend: 1 service missing, 2 update required, 3 disabled. */
	public static boolean isUserRecoverableError(final int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}
}
