// Stand-in for Google Cloud Messaging: no network. register answers with an id derived from the package name
// and the sender ids (the same every time); getMessageType reads the intent's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private final String mPackageName;

	private GoogleCloudMessaging(final Context context) {
		mPackageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(final Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(final String... senderIds) throws IOException {
		return "gcm-" + Integer.toHexString((mPackageName + ":" + String.join(",", senderIds)).hashCode());
	}

	public String getMessageType(final Intent intent) {
		final String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
