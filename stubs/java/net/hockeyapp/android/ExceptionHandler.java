// Stand-in for HockeySDK's ExceptionHandler: a saved exception goes to the Android log, not to a crash server.
package net.hockeyapp.android;

import android.util.Log;

public class ExceptionHandler {
	public static void saveException(final Throwable exception, final CrashManagerListener listener) {
		Log.e("HockeyApp", "saveException", exception);
	}
}
