package com.eltarix.common.strictmode;

import android.os.StrictMode;

/**
 * StrictMode for Gingerbread, the first release that has it: only the checks that release offers,
 * logged.
 */
public class LegacyStrictMode implements IStrictMode {

	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.build());
	}

}
