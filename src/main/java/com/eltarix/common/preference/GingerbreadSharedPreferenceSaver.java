package com.eltarix.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implementation of {@link SharedPreferenceSaver} specifically tuned to work on devices running the
 * Gingerbread release of Android or newer. Specifically, this class calls the apply() method of
 * {@link SharedPreferences.Editor} -- a feature that does not exist on devices prior to Gingerbread.
 * 
 *
 */
public class GingerbreadSharedPreferenceSaver extends FroyoSharedPreferenceSaver {
	public GingerbreadSharedPreferenceSaver(Context context) {
		super(context);
	}

	@Override
	public void savePreferences(SharedPreferences.Editor editor, boolean isSignificant) {
		// apply() writes asynchronously and reports no result, so a failed write goes unnoticed
		// here.
		editor.apply();
		// Unlike the legacy saver, this also notifies the backup manager, whether or not the
		// change is significant.
		backupManager.dataChanged();
	}
}
