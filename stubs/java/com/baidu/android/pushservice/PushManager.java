// Stand-in for the Baidu push SDK's PushManager: no service and no network. startWork answers at once with the
// bind result the real service broadcasts to the app (action, extras and content as in PushConstants), its ids
// derived from the API key and the package name (the same every time).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	public static void startWork(final Context context, final int loginValue, final String apiKey) {
		final String seed = apiKey + "/" + context.getPackageName() + "/";
		final String content = String.format("{\"response_params\":{\"appid\":\"%s\",\"channel_id\":\"%s\",\"user_id\":\"%s\"},\"request_id\":\"%s\"}",
				id(seed + "appid"), id(seed + "channel_id"), id(seed + "user_id"), id(seed + "request_id"));
		context.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE)
				.setPackage(context.getPackageName())
				.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
				.putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
				.putExtra(PushConstants.EXTRA_CONTENT, content));
	}

	private static String id(final String seed) {
		return Long.toString(seed.hashCode() & 0xffffffffL);
	}

	/** Notifications are not shown by the stand-in, so the builder is not kept. */
	public static void setNotificationBuilder(final Context context, final int notificationId, final CustomPushNotificationBuilder builder) {
	}
}
