package com.eltarix.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves a {@link SharedPreferences.Editor} in the way best suited to the running platform.
 * PlatformSpecificImplementationFactory.getSharedPreferenceSaver() picks the implementation.
 */
public abstract class SharedPreferenceSaver {

	public SharedPreferenceSaver(Context context) {
	}

	/**
	 * Saves the editor's changes. isSignificant tells the saver whether the change is worth a
	 * backup.
	 */
	public abstract void savePreferences(SharedPreferences.Editor editor, boolean isSignificant);

}
