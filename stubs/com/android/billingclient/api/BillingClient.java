// Stand-in for Play billing (com.android.billingclient, not served): answers unpaid; only tests register products or purchases.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
	private static final List<Purchase> purchases = new ArrayList<>();
	private static final List<BillingClient> connected = new ArrayList<>();

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public interface BillingResponse {
		int OK = 0;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/** Tests only: the store offers this product. */
	public static void registerProduct(String sku, String price) {
		products.put(sku, new SkuDetails(price));
	}

	/** Tests only: the user owns this product; connected clients are told as Play does. */
	public static void registerPurchase(String sku, String purchaseToken) {
		Purchase purchase = new Purchase(sku, purchaseToken);
		purchases.add(purchase);
		for (BillingClient client : connected)
			post(() -> client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase)));
	}

	/** Tests only: forget all products, purchases and connections. */
	public static void reset() {
		products.clear();
		purchases.clear();
		connected.clear();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void startConnection(BillingClientStateListener l) {
		connected.add(this);
		// Always reports OK without contacting any service, whereas the real client first binds to
		// the Play Store app.
		post(() -> l.onBillingSetupFinished(BillingResponse.OK));
	}

	public Purchase.PurchasesResult queryPurchases(String type) {
		// The type argument is ignored, so in-app and subscription queries both return every
		// registered purchase.
		return new Purchase.PurchasesResult(new ArrayList<>(purchases));
	}

	public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
		List<Purchase> list = new ArrayList<>(purchases);
		post(() -> l.onPurchaseHistoryResponse(BillingResponse.OK, list));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.skus)
			if (products.containsKey(sku))
				list.add(products.get(sku));
		post(() -> l.onSkuDetailsResponse(BillingResponse.OK, list));
	}

	public int launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
		// Always returns BILLING_UNAVAILABLE and opens no purchase screen, unlike Play billing,
		// which starts the purchase flow.
		return BillingResponse.BILLING_UNAVAILABLE;
	}

	public void consumeAsync(String purchaseToken, ConsumeResponseListener l) {
		int code = BillingResponse.ITEM_NOT_OWNED;
		for (Purchase p : purchases)
			if (p.getPurchaseToken().equals(purchaseToken)) {
				purchases.remove(p);
				code = BillingResponse.OK;
				break;
			}
		int result = code;
		post(() -> l.onConsumeResponse(result, purchaseToken));
	}
}
