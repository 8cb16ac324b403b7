/*
 * Stand-in for the TNK Factory offer-wall SDK's ServiceCallback (com.tnkfactory.ad.ServiceCallback):
 * receives the answer of a TnkSession call.
 */
package com.tnkfactory.ad;

import android.content.Context;

public interface ServiceCallback {
	public void onReturn(Context context, Object result);
}
