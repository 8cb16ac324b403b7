/*
 * Stand-in for the AppLift PlayAds SDK (com.applift.playads.PlayAds), the full-screen ad wall.
 * There is no ad network in this build: init and show open nothing.
 */
package com.applift.playads;

import android.app.Activity;

public final class PlayAds {

	private PlayAds() {
	}

	public static void init(Activity activity, int appId, String appSecret) {
	}

	public static void show(Activity activity) {
	}
}
