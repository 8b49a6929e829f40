// Stand-in for HockeySDK's CrashManagerListener: the callback the code overrides (never asked by the stand-in).
package net.hockeyapp.android;

public abstract class CrashManagerListener {
	public boolean shouldAutoUploadCrashes() {
		return false;
	}
}
