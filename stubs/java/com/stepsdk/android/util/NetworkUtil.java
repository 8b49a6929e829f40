// Stand-in for the stepsdk NetworkUtil: holds NetworkDownException, which APIRequest reports when there is no network.
package com.stepsdk.android.util;

public class NetworkUtil {
	public static class NetworkDownException extends Exception {
		public NetworkDownException() {
			super("Network is down");
		}
	}
}
