// Stand-in for the stepsdk APIRequest: a real HTTP GET (params in the query) or POST (params form-encoded) off the main thread.
package com.stepsdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.stepsdk.android.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class APIRequest {
	private final APIClient client;
	private final String url;
	private final String method;
	private final StringBuilder params = new StringBuilder();

	public APIRequest(APIClient client, String url, String method) {
		this.client = client;
		this.url = url;
		this.method = method;
	}

	public void addParam(String name, String value) {
		try {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void start(final JSONRequestHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		final boolean online = client.isNetworkAvailable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				byte[] body = null;
				JSONObject json = null;
				try {
					if (!online) {
						throw new NetworkUtil.NetworkDownException();
					}
					body = execute();
					json = new JSONObject(new String(body, "UTF-8"));
				} catch (Exception e) {
					error = e;
				}
				final Exception failure = error;
				final byte[] content = body;
				final JSONObject result = json;
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (failure != null) {
								handler.onException(failure);
							} else {
								try {
									handler.onResponse(new ByteArrayEntity(content), result);
								} catch (Exception e) {
									handler.onException(e);
								}
							}
						} finally {
							handler.after();
						}
					}
				});
			}
		}).start();
	}

	private byte[] execute() throws Exception {
		boolean post = "POST".equalsIgnoreCase(method);
		String target = url;
		if (!post && params.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + params;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
		try {
			con.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			con.disconnect();
		}
	}
}
