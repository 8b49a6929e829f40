package com.tortalin.android.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.PushServiceAgent;
import com.tortalin.capitastar.activity.Capitastar;

import org.json.JSONObject;

/**
 * Receives Baidu push's bind result and hands its ids to PushServiceAgent.onBindCallback, which posts
 * them to the backend. The agent is given the running Capitastar, as its error crouton needs an Activity.
 */
public class BaiduPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD)))
			return;
		int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		try {
			JSONObject content = new JSONObject(intent.getStringExtra(PushConstants.EXTRA_CONTENT));
			JSONObject params = content.getJSONObject("response_params");
			PushServiceAgent.getInstance(Capitastar.getInstance() != null ? Capitastar.getInstance() : context)
					.onBindCallback(errorCode, params.getString("appid"), params.getString("user_id"),
							params.getString("channel_id"), content.getString("request_id"));
		} catch (Exception e) {
			LogUtil.L("Baidu bind: " + e.getMessage() + ", error code " + errorCode);
		}
	}
}
