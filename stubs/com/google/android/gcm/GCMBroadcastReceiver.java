/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver
 * (com.google.android.gcm.GCMBroadcastReceiver).
 *
 * Hands every GCM broadcast it receives (com.google.android.c2dm.intent.RECEIVE / REGISTRATION)
 * to the intent service named by getGCMIntentServiceClassName, as that service's start intent.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		// Unlike the GCM library, no wake lock is taken.
		context.startService(intent);
	}

	/**
	 * The service that handles the broadcasts: by default <application package>.GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
