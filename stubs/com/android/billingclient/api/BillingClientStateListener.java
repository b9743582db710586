// Stand-in for Play billing (com.android.billingclient, not served): answers unpaid; only tests register products or purchases.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
