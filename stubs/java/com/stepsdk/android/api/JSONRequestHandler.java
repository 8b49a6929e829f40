// Stand-in for the stepsdk JSONRequestHandler: APIRequest calls onResponse or onException, then after(), on the main looper.
package com.stepsdk.android.api;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class JSONRequestHandler {
	public abstract void onException(Exception e);

	public abstract void onResponse(HttpEntity response, JSONObject jsonResponse) throws Exception;

	public void after() {
	}
}
