// Stand-in for Play billing (com.android.billingclient, not served): answers unpaid; only tests register products or purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
