/*
 * Stand-in for the GCM client library's GCMBaseIntentService
 * (com.google.android.gcm.GCMBaseIntentService).
 *
 * Takes the broadcasts GCMBroadcastReceiver forwards and calls the subclass:
 *  - com.google.android.c2dm.intent.RECEIVE       -> onMessage(context, intent);
 *  - com.google.android.c2dm.intent.REGISTRATION  -> onRegistered(context, "registration_id" extra),
 *    or onUnregistered(context, "unregistered" extra), or onError(context, "error" extra).
 * Registration itself is not started here; the sender ids are what a registration would use.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				// Every error goes to onError in this stub; the GCM library instead retries
				// SERVICE_NOT_AVAILABLE with backoff through onRecoverableError.
				onError(context, error);
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
