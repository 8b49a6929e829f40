/*
 * Checks whether a whole string matches Android's WEB_URL pattern.
 */
package com.tortalin.android.util;

import android.util.Patterns;

public class APIUtil {

	public static boolean checkURLValid(String url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}
}
