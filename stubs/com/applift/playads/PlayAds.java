/*
 * Stand-in for the AppLift PlayAds SDK (com.applift.playads.PlayAds), the full-screen ad wall.
 * There is no ad network in this build: show opens the wall as a dialog that lists no ad (as
 * TnkSession.showAdList does for the offer wall); init needs nothing kept for that.
 */
package com.applift.playads;

import android.app.Activity;
import android.app.AlertDialog;

public final class PlayAds {

	private PlayAds() {
	}

	public static void init(Activity activity, int appId, String appSecret) {
	}

	/** Opens the ad wall; it lists no ad, as there is none. */
	public static void show(Activity activity) {
		new AlertDialog.Builder(activity).setItems(new CharSequence[0], null)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
