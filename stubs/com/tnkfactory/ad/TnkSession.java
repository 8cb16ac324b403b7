/*
 * Stand-in for the TNK Factory offer-wall SDK's TnkSession (com.tnkfactory.ad.TnkSession),
 * the client of the offer-wall points server.
 *
 * The server is replaced by a points balance kept in this class. It is 0: no offer exists in
 * this build to earn points, so the list showAdList opens (a dialog) is empty. Answers come back on
 * the main thread, after the call returns, as from the real asynchronous server:
 *  - queryPoint answers the balance as an Integer;
 *  - purchaseItem spends the points and answers a long[] {balance left, purchase id};
 *    the id is negative (and nothing is spent) when the balance is too low or the
 *    amount is not above 0.
 * The showProgress flags are ignored: there is no wait to show.
 *
 * Test hook: only a test may give points, with setPointForTest(points). The app itself never
 * calls it.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TnkSession {
	private static final long ERROR_NOT_ENOUGH_POINT = -1;

	private static int sPoint = 0;
	private static long sLastPurchaseId = 0;

	private TnkSession() {
	}

	/** For tests only: sets the points balance the server holds for this user. */
	public static void setPointForTest(int point) {
		sPoint = point;
	}

	public static void queryPoint(final Context context, boolean showProgress, final ServiceCallback callback) {
		final Integer point = Integer.valueOf(sPoint);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onReturn(context, point);
			}
		});
	}

	public static void purchaseItem(final Context context, int point, String itemId, boolean showProgress,
			final ServiceCallback callback) {
		final long[] answer = new long[2];
		if (point > 0 && point <= sPoint) {
			sPoint -= point;
			answer[1] = ++sLastPurchaseId;
		} else {
			answer[1] = ERROR_NOT_ENOUGH_POINT;
		}
		answer[0] = sPoint;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onReturn(context, answer);
			}
		});
	}

	/** Opens the offer list under the given title; it lists no offer, as there is none. */
	public static void showAdList(Activity activity, String title) {
		new AlertDialog.Builder(activity).setTitle(title).setItems(new CharSequence[0], null)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
