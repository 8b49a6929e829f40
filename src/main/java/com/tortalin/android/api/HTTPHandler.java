package com.tortalin.android.api;

import android.content.Context;

import com.tortalin.android.api.json.JsonParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Form POSTs to the app backend. Any failure (network, HTTP status, JSON) is thrown to the
 * calling task.
 */
public class HTTPHandler {

	public static void HTTPRequest(Context context, String url, List<NameValuePair> params) throws Exception {
		new JsonParser().getStringFromURLPOST(context, url, null, params);
	}

	public static JSONObject HTTPRequestResult(Context context, String url, List<NameValuePair> params) throws Exception {
		return new JSONObject(new JsonParser().getStringFromURLPOST(context, url, null, params));
	}
}
