package com.eltarix.common;

import android.content.Context;
import android.os.Build;

import com.eltarix.common.preference.FroyoSharedPreferenceSaver;
import com.eltarix.common.preference.GingerbreadSharedPreferenceSaver;
import com.eltarix.common.preference.LegacySharedPreferenceSaver;
import com.eltarix.common.preference.SharedPreferenceSaver;
import com.eltarix.common.strictmode.HoneycombStrictMode;
import com.eltarix.common.strictmode.IStrictMode;
import com.eltarix.common.strictmode.LegacyStrictMode;

public class PlatformSpecificImplementationFactory {

    /**
     * Evaluated once at class load; later writes to these public fields change which
     * implementation the factories below return.
     */
    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

    /**
     * Returns null below Gingerbread, so callers must check before calling enableStrictMode().
     */
    public static IStrictMode getStrictMode() {
        IStrictMode strictMode = null;

        if (SUPPORTS_HONEYCOMB) {
            strictMode = new HoneycombStrictMode();
        } else if (SUPPORTS_GINGERBREAD) {
            strictMode = new LegacyStrictMode();
        }

        return strictMode;
    }

    /**
     * Never returns null: the newest saver the running API level supports is chosen, with the
     * legacy saver as the fallback.
     */
    public static SharedPreferenceSaver getSharedPreferenceSaver(Context context) {
        SharedPreferenceSaver saver = null;

        if (SUPPORTS_GINGERBREAD) {
            saver = new GingerbreadSharedPreferenceSaver(context);
        } else if (SUPPORTS_FROYO) {
            saver = new FroyoSharedPreferenceSaver(context);
        } else {
            saver = new LegacySharedPreferenceSaver(context);
        }

        return saver;
    }

}
