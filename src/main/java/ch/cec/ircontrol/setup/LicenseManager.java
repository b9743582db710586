/*
 * Checks and buys a single in-app license through the Play Billing client and mirrors the result
 * as a timestamp in the private ipacSettings preferences. The constructor builds the client on the
 * current activity and starts connecting, and a successful setup is reported through
 * onBillingReady. Purchase results arrive in the purchases-updated listener, which calls
 * onPurchase or onBillingFailed and records the grant. isLicensed asks the client's purchases
 * first and then falls back to the stored timestamp. purchaseToken, filled by isLicensed or the
 * history query, is the token that consumePurchase uses.
 */
package ch.cec.ircontrol.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseManager {

	
	/**
	 * Token of the license purchase, set by isLicensed or the history query and passed to
	 * consumeAsync; null until one of them finds the license.
	 */
	private String purchaseToken;
	private BillingClient billingClient;

	public LicenseManager() {
		PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

			@Override
			public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
				Logger.log("Response " + responseCode, LogLevel.CORE);
				// Only OK with exactly one purchase counts as a new buy; OK with no purchases or
				// several, like any code other than ITEM_ALREADY_OWNED, goes to onBillingFailed
				// without recording.
				if (responseCode == BillingResponse.OK && purchases != null && purchases.size() == 1) {
					Purchase purchase = purchases.get(0);
					// A single purchase of another product returns without calling a hook or
					// recording anything.
					if (!"ch.cec.ircontrol.ipaclicense".equals(purchase.getSku())) {
						return;
					}
					onPurchase(purchase);
				} else if(responseCode != BillingResponse.ITEM_ALREADY_OWNED) {
					onBillingFailed();
					return;
				} else {
					// Already owned also counts as a grant, but there is no purchase object to
					// pass.
					onPurchase(null);
				}
				
				// Reached for the license purchase and for ITEM_ALREADY_OWNED, so both store a
				// fresh grant time.
				recordLicenseGranted();
			}
		};

		BillingClient.Builder builder = BillingClient.newBuilder(IRControlApplication.getCurrentActivity());
		builder.setListener(mPurchasesUpdatedListener);
		billingClient = builder.build();

		BillingClientStateListener startListener;
		startListener = new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(int billingResponse) {
				// Any other setup code leaves onBillingReady uncalled.
				if (billingResponse == BillingResponse.OK) {
					onBillingReady();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				
			}
		};

		billingClient.startConnection(startListener);
	}

	/**
	 * Scans the asynchronously delivered purchase history and keeps the token of the last license
	 * entry; a null list leaves the token unchanged.
	 */
	private void queryInAppPurchases() {
		PurchaseHistoryResponseListener l = new PurchaseHistoryResponseListener() {

			@Override
			public void onPurchaseHistoryResponse(final int responseCode, final List<Purchase> purchases) {
				if (purchases != null) {
					for (Purchase purchase : purchases) {
						if ("ch.cec.ircontrol.ipaclicense".equals(purchase.getSku())) {
							purchaseToken = purchase.getPurchaseToken();
						}
					}

				}				
			}
		};

		billingClient.queryPurchaseHistoryAsync("inapp", l);		
	}

	/**
	 * Stores the current time in milliseconds under license, which isLicensed treats as granted
	 * when it is greater than 0, and drops the older ipac key; commit writes synchronously.
	 */
	private void recordLicenseGranted() {
		SharedPreferences settings = IRControlApplication.getContext().getSharedPreferences("ipacSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("license", new Date().getTime());
		editor.remove("ipac");	// old ipac entry
		editor.commit();
	}


	


	public void consumePurchase() {
		ConsumeResponseListener l = new ConsumeResponseListener() {
			
			@Override
			public void onConsumeResponse(int responseCode, String purchaseToken) {
				Logger.log("License Cosnume Response: " + responseCode, LogLevel.CORE);			
			}
		};
		
		// The consume reply is only logged; the keys below are removed right away without waiting
		// for it, so afterwards isLicensed depends on the client's purchases alone.
		billingClient.consumeAsync(purchaseToken, l);
		SharedPreferences settings = IRControlApplication.getContext().getSharedPreferences("ipacSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("license");
		editor.remove("ipac");		// remove old ipac entry
		editor.commit();
	}
	/**
	 * Empty hooks for a subclass to override; purchase is null when the product was already owned.
	 */
	public void onPurchase(Purchase purchase) {
		
	}


	public void onSkuDetails(SkuDetails skuDetails) {
		
	}


	public boolean isLicensed() {
		
		// Answers true as soon as the client's cached purchases hold the license, keeping its
		// token.
		Purchase.PurchasesResult purchases = billingClient.queryPurchases("inapp");
		List<Purchase> purchaseList = purchases.getPurchasesList();
		for (Purchase purchase : purchaseList) {
			if ("ch.cec.ircontrol.ipaclicense".equals(purchase.getSku())) {
				purchaseToken = purchase.getPurchaseToken();
				return true;
			}	
		}
		// The history query only sets the token for later calls; this call still answers from the
		// stored time.
		if (purchaseToken == null) {
			queryInAppPurchases();
		}
		// fall back to the locally recorded license time
		SharedPreferences settings = IRControlApplication.getContext().getSharedPreferences("ipacSettings", Context.MODE_PRIVATE);
		long license = settings.getLong("license", -1);
		// A missing key returns the default -1, which gives false.
		return license > 0;
	}

	public void onBillingReady() {
	}
	public void onBillingFailed() {
	}
	
	/**
	 * Starts the purchase screen for the license on the current activity and returns whether the
	 * launch was accepted. The outcome of the buy arrives later in the purchases-updated listener.
	 * The details query sent first has an empty listener.
	 */
	public boolean launchPurchaseFlow() {
		List<String> skuList = new ArrayList<>();
		skuList.add("android.test.purchased");		
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList);
		params.setType("inapp");
		SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
			}
		};
		billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
		
		Activity activity = IRControlApplication.getCurrentActivity();
		BillingFlowParams.Builder params2 = BillingFlowParams.newBuilder();
		params2.setSku("ch.cec.ircontrol.ipaclicense");
		params2.setType("inapp");
		BillingFlowParams flowParams = params2.build();
		
        
        int responseCode = billingClient.launchBillingFlow(activity, flowParams);
        Logger.log("Purchase code " + responseCode, LogLevel.CORE);        
        return responseCode == BillingResponse.OK;
	}


	/**
	 * Looks up the license product and hands its details to onSkuDetails only when the reply is OK
	 * with exactly one SkuDetails entry; any other reply is dropped without a callback.
	 */
	public void querySkuDetails() {
		List<String> skuList = new ArrayList<>();
		skuList.add("ch.cec.ircontrol.ipaclicense");		
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList);
		params.setType("inapp");
		SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() { 
			@Override
			public void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
				if (responseCode == BillingResponse.OK
			            && skuDetailsList.size() == 1
			            && skuDetailsList.get(0) instanceof SkuDetails) {
					SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(0);
					onSkuDetails(skuDetails);
				}
			}
		};
		billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
	}
}
