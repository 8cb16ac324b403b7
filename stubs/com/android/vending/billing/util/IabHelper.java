/*
 * Stand-in for the Play in-app billing v3 helper (com.android.vending.billing.util.IabHelper).
 *
 * There is no store and no payment in this build, so it answers as an unpaid user:
 *  - startSetup succeeds;
 *  - queryInventoryAsync reports an inventory holding only the SKUs marked owned (none by default);
 *  - launchPurchaseFlow fails: "item already owned" for an owned SKU, otherwise
 *    "billing unavailable". No store activity is started, so handleActivityResult never
 *    claims a result.
 * Listeners are called on the main thread, after the call returns, as the real asynchronous
 * helper does; none is called once dispose() has run. Like the real helper, query and purchase
 * throw IllegalStateException before setup is done or while another of them is in flight.
 *
 * Test hook: only a test may mark a SKU owned, with setOwnedForTest(sku); clearOwnedForTest()
 * forgets all of them. The app itself never calls these.
 */
package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final String TAG = "IabHelper";

	private static final Set<String> sOwnedSkus = new HashSet<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private boolean mAsyncInProgress = false;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key would verify the store's signed purchases; no signed purchase ever arrives here.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: from now on the inventory reports this SKU as purchased. */
	public static void setOwnedForTest(String sku) {
		sOwnedSkus.add(sku);
	}

	/** For tests only: forgets every SKU marked owned by setOwnedForTest. */
	public static void clearOwnedForTest() {
		sOwnedSkus.clear();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Unlike the real helper, a second call does not throw "already set up". A null listener is
	 * not skipped either; it throws when the post runs.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) {
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// querySkuDetails and moreSkus are ignored. The real helper fetches SKU details for them;
		// this inventory never holds any.
		final Inventory inv = new Inventory();
		for (String sku : sOwnedSkus) {
			inv.addPurchase(new Purchase(sku));
		}
		mHandler.post(new Runnable() {
			public void run() {
				mAsyncInProgress = false;
				if (mDisposed) {
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase of " + sku + " requested.");
		final IabResult result;
		if (sOwnedSkus.contains(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: no payment can be made.");
		}
		mHandler.post(new Runnable() {
			public void run() {
				mAsyncInProgress = false;
				if (mDisposed) {
					return;
				}
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/** No store activity is ever started for a result, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		mAsyncInProgress = true;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
