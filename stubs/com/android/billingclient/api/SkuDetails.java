// Stand-in for Play billing (com.android.billingclient, not served): answers unpaid; only tests register products or purchases.
package com.android.billingclient.api;

public class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
