/*
 * Registers HockeyApp crash reporting for a context, with reports uploaded automatically, except
 * when ENVIRON_FLAG is 2.
 */
package com.tortalin.android.util;

import android.content.Context;

import com.tortalin.capitastar.util.CapitastarConst;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class CheckCrashes {
	public static void checkForCrashes(Context c) {
		if (CapitastarConst.ENVIRON_FLAG != 2) {
			CrashManager.register(c, CapitastarConst.hockeyAppId, new CrashManagerListener() {
				@Override
				public boolean shouldAutoUploadCrashes() {
					return true;
				}
			});
		}
	}
}
