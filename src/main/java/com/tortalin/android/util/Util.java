package com.tortalin.android.util;

import android.content.Context;
import android.util.Base64;
import android.util.TypedValue;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	// AES-128 key shared with the eBid / e-Catalogue pages (placeholder)
	private static final String CAPITASTAR_KEY = "YOUR_AES_KEY_16B";

	// "SERVICE_NOT_AVAILABLE" gives "Service not available"; other text only loses its underscores
	public static String humanizeString(String s) {
		String text = s.replace('_', ' ').trim();
		if (text.equals(text.toUpperCase())) {
			text = text.toLowerCase();
		}
		return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	// The Facebook SDK is not part of this build, so there is no app-event logger to activate
	public static void activateFBAppLogger(Context context) {
	}

	/**
	 * AES/ECB/PKCS5Padding of the UTF-8 text with CAPITASTAR_KEY, as Base64 without line breaks.
	 * Callers URI-encode the result before putting it in a query.
	 */
	public static String encryptWithCapitastarKey(String s) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CAPITASTAR_KEY.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(s.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static float dipToPixels(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
}
