// Stand-in for HockeySDK's CrashManager: no crash reports are looked for or sent.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
	public static void register(final Context context, final String appIdentifier, final CrashManagerListener listener) {
	}
}
