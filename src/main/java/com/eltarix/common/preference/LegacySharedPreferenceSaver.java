package com.eltarix.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implementation of {@link SharedPreferenceSaver} specifically tuned to work on devices prior to the
 * Froyo release of Android. Specifically, this class calls the
 * commit() method of {@link android.content.SharedPreferences.Editor}.
 * 
 *
 */
public class LegacySharedPreferenceSaver extends SharedPreferenceSaver {

    public LegacySharedPreferenceSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean isSignificant) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored, and
        // isSignificant has no effect here.
        editor.commit();
    }

}
