/*
 * Routes GCM broadcasts handled by the library receiver to GCMIntentService by returning that
 * class's canonical name.
 */
package kr.co.ixvilio.drawingtalk_forkakao.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 *  BroadcastReceiver for GCM 
 */
public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }
}
