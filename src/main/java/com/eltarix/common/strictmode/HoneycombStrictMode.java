package com.eltarix.common.strictmode;

import android.os.StrictMode;

/**
 * StrictMode for Honeycomb and newer: every check the platform offers, logged, with disk and
 * network access on the main thread also flashing the screen.
 */
public class HoneycombStrictMode implements IStrictMode {

	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.penaltyFlashScreen()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
	}

}
