/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent).
 * Only the three calls the app makes. Nothing is sent anywhere: sessions are counted
 * and events are written to logcat.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static int sSessionCount = 0;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sSessionCount++;
	}

	public static void onEndSession(Context context) {
		if (sSessionCount > 0) {
			sSessionCount--;
		}
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}
