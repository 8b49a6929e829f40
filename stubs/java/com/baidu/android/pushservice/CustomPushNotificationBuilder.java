// Stand-in for the Baidu push SDK's CustomPushNotificationBuilder: accepts the layout, ids, flags and icons; the
// stand-in shows no notifications.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public CustomPushNotificationBuilder(final Context context, final int layoutId, final int layoutIconId, final int layoutTitleId, final int layoutTextId) {
	}

	public void setNotificationFlags(final int flags) {
	}

	public void setNotificationDefaults(final int defaults) {
	}

	public void setStatusbarIcon(final int icon) {
	}

	public void setLayoutDrawable(final int drawableId) {
	}
}
