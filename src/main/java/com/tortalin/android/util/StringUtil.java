package com.tortalin.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {

	// True when the string has content (neither null nor "")
	public static boolean checkStringForNullEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * "type=vote&item_id=3&item_id=4" gives {type=[vote], item_id=[3, 4]}. A name without "=" maps
	 * to null.
	 */
	public static Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int idx = pair.indexOf("=");
			String key = URLDecoder.decode(idx > 0 ? pair.substring(0, idx) : pair, "UTF-8");
			String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
			if (!result.containsKey(key)) {
				result.put(key, new ArrayList<String>());
			}
			result.get(key).add(value);
		}
		return result;
	}

	// Wraps bare http(s) addresses in <a> tags; addresses already inside a tag or quotes are left alone
	public static String checkURLinString(String s) {
		return s.replaceAll("(?<![\"'=>])(https?://[^\\s<\"']+)", "<a href=\"$1\">$1</a>");
	}

	// "1234567" gives "1,234,567"
	public static String addCommasToDigits(String digits) {
		return digits.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
	}

	// Lower-case hex MD5 of the UTF-8 bytes
	public static String md5Hash(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
