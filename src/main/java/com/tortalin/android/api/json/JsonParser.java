/*
 * Every public method goes through request, which opens its own HttpURLConnection, sets timeouts
 * and headers, writes an optional form body, checks the status and reads the reply as UTF-8 text.
 * The JSON getters then parse that text. getJSONFromStringArray only parses a string it is given.
 * No connection is reused, because request disconnects each one before returning.
 */
package com.tortalin.android.api.json;

import android.content.Context;

import com.tortalin.android.api.soap.SoapError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain HTTP for the JSON services: GET with a query string, POST with a form body, each header
 * pair sent as a request header. A status outside 2xx throws the localized HTTP error
 * (SoapError.HTTPerror); a body that is not the expected JSON throws JSONException.
 */
public class JsonParser {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * params are name, value, name, value ... appended to the query string.
	 */
	public JSONObject getJSONFromUrlObjectGET(Context context, String url, String... params) throws Exception {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		// The step of two stops before a name that has no value after it, so ("a", "1", "b") sends
		// only a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		if (!query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, "UTF-8");
		}
		return new JSONObject(request(context, "GET", url, null, null));
	}

	public JSONArray getJSONFromUrlArrayGET(Context context, String url) throws Exception {
		return new JSONArray(request(context, "GET", url, null, null));
	}

	public JSONArray getJSONFromStringArray(String json) throws Exception {
		return new JSONArray(json);
	}

	public String getStringFromURLPOST(Context context, String url, List<NameValuePair> headers, List<NameValuePair> params) throws Exception {
		return request(context, "POST", url, headers, URLEncodedUtils.format(params, "UTF-8"));
	}

	public String getStringFromURLWithoutParamsGET(Context context, String url, List<NameValuePair> headers) throws Exception {
		return request(context, "GET", url, headers, null);
	}

	public String getStringFromURLWithoutParamsPOST(Context context, String url, List<NameValuePair> headers) throws Exception {
		// An empty body rather than null still sets doOutput and the form Content-Type and sends a
		// zero-length POST. Null, as the GETs pass, sends no body.
		return request(context, "POST", url, headers, "");
	}

	// Returns the body, lines joined with "\n" (no trailing newline)
	private String request(Context context, String method, String url, List<NameValuePair> headers, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			// Caller headers are set first, so for requests with a body the form Content-Type
			// below replaces any Content-Type given here.
			if (headers != null) {
				for (NameValuePair header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (body != null) {
				// doOutput must be set before getOutputStream, and the body must be written before
				// getResponseCode, which sends the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}

			int code = conn.getResponseCode();
			// A 204 passes on to the read, while a 404, a 500 or a 3xx that was not followed goes
			// to HTTPerror with its code.
			if (code < 200 || code >= 300) {
				SoapError.HTTPerror(context, code);
			}

			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Each separator is added only when another line follows, and readLine strips "\r", so
			// "a\r\nb\r\n" reads as "a\nb".
			String line = reader.readLine();
			while (line != null) {
				result.append(line);
				line = reader.readLine();
				if (line != null) {
					result.append("\n");
				}
			}
			reader.close();
			return result.toString();
		} finally {
			// Runs even when the status check, the write or the read throws.
			conn.disconnect();
		}
	}
}
