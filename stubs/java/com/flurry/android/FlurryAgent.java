// Stand-in for the Flurry analytics SDK: no sessions and no network; logged event names are kept in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {
	/** The event names logged so far, oldest first. */
	public static final List<String> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void onStartSession(final Context context, final String apiKey) {
	}

	public static void onEndSession(final Context context) {
	}

	public static void logEvent(final String eventId) {
		LOGGED_EVENTS.add(eventId);
	}
}
