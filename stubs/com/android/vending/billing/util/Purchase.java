/*
 * Stand-in for the Play in-app billing v3 helper's Purchase
 * (com.android.vending.billing.util.Purchase): one owned item, named by its SKU.
 */
package com.android.vending.billing.util;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		// Built from the SKU alone; the real class parses the store's purchase JSON and signature.
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase(sku: " + mSku + ")";
	}
}
