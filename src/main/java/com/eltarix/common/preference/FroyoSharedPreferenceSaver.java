package com.eltarix.common.preference;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implementation of {@link SharedPreferenceSaver} specifically tuned to work on devices running the
 * Froyo release of Android or newer. Specifically, this class commits the editor and then tells the
 * {@link BackupManager} -- a feature that does not exist on devices prior to Froyo -- that the data
 * has changed.
 */
public class FroyoSharedPreferenceSaver extends LegacySharedPreferenceSaver {

	protected BackupManager backupManager;

	public FroyoSharedPreferenceSaver(Context context) {
		super(context);
		backupManager = new BackupManager(context);
	}

	@Override
	public void savePreferences(SharedPreferences.Editor editor, boolean isSignificant) {
		super.savePreferences(editor, isSignificant);
		// Only significant changes are worth a backup.
		if (isSignificant)
			backupManager.dataChanged();
	}
}
