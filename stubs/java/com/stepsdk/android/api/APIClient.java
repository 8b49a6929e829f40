// Stand-in for the stepsdk APIClient: the Context that APIRequest checks connectivity against.
package com.stepsdk.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APIClient {
	protected final Context context;

	public APIClient(Context context) {
		this.context = context;
	}

	boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
