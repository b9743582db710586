/*
 * Drives PackageLicenseActivity under Robolectric against a BillingClient that the tests reset and
 * feed with products and purchases. Before each test the billing state is reset and tracked
 * activities are unregistered, so every start sees fresh state. Helpers collect the window's
 * visible texts and find buttons by text. The ipacSettings preferences are edited directly to move
 * trial dates. The tests cover the initial screen, a failed purchase, consuming a licence, back
 * navigation, a registered price and purchase, and trial date handling.
 */
package ch.cec.ircontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ch.cec.ircontrol.core.ActivityTracker;
import ch.cec.ircontrol.license.IpacLicense;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The product id under which tests register prices and purchases.
	 */
	private static final String SKU = "ch.cec.ircontrol.ipaclicense";
	/**
	 * One day in milliseconds, used to shift the stored trial timestamps.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setUp() {
		BillingClient.reset();
		// Leftover activities from earlier tests would change navigation that depends on being the
		// only activity.
		for (Activity a : IRControlApplication.getActivities())
			ActivityTracker.unregister(a);
	}

	private static PackageLicenseActivity start() {
		PackageLicenseActivity a = Robolectric.buildActivity(PackageLicenseActivity.class).setup().get();
		// Runs callbacks the activity posted during setup before its screen is read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static List<String> texts(View v, List<String> out) {
		// A hidden TextView is skipped, but hidden groups are still descended into, so a visible
		// child inside a gone parent is still collected. Buttons count as TextViews.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView(), new ArrayList<>());
	}

	private static Button button(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively by substring, so "buy" finds a button
		// labelled Buy. The first match is taken and cast to Button.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	private static SharedPreferences ipacSettings() {
		// Mode 0 is MODE_PRIVATE. The tests read and write the license, trialStart and trialSeen
		// keys here.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ipacSettings", 0);
	}

	@Test
	public void screenShowsStateWithBuyEnabledNoPriceAndTrial() {
		PackageLicenseActivity a = start();
		List<String> t = texts(a);
		assertTrue(t.contains("ipac License"));
		assertTrue(t.contains("ipac License State"));
		assertTrue(t.stream().anyMatch(s -> s.startsWith("For work with ipacs")));
		// A fresh start shows a 14-day trial.
		assertTrue(t.contains("Trial License expires in 14 day(s)"));
		// No product is registered, so no price line appears.
		assertFalse(t.stream().anyMatch(s -> s.startsWith("Price")));
		assertTrue(button(a, "buy").isEnabled());
	}

	@Test
	public void buyLeavesItUnpaid() {
		PackageLicenseActivity a = start();
		button(a, "buy").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(IpacLicense.isPurchased());
		assertFalse(texts(a).contains("License OK"));
		// The purchase fails, and the log message ends with response code 3.
		assertTrue(ShadowLog.getLogsForTag("IRControl").stream().anyMatch(l -> l.msg.endsWith("Purchase code 3")));
	}

	@Test
	public void destroyConsumesTheLicenceAndFinishes() {
		// The debuggable flag is set before the activity starts, so the activity is created with
		// it.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		BillingClient.registerPurchase(SKU, "token1");
		// A stored license value plus a registered purchase of the SKU make the screen open in the
		// License OK state.
		ipacSettings().edit().putLong("license", 1).commit();
		PackageLicenseActivity a = start();
		assertTrue(texts(a).contains("License OK"));
		button(a, "destroy").performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertFalse(IpacLicense.isPurchased());
		// A new start after consumption offers buy again.
		assertTrue(button(start(), "buy").isEnabled());
	}

	@Test
	public void backAsOnlyActivityOpensTheEmptyPage() {
		PackageLicenseActivity a = start();
		a.onBackPressed();
		// Back with no other activity starts TabControlpageActivity on the internal Empty.xml
		// page.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TabControlpageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("int/page/Empty.xml", next.getExtras().get("ControlFile"));
	}

	@Test
	public void registeredProductAndPurchaseShowPriceAndLicenseOk() {
		BillingClient.registerProduct(SKU, "CHF 4.00");
		PackageLicenseActivity a = start();
		// The price text is shown while the product is unpurchased.
		assertTrue(texts(a).contains("Price: CHF 4.00"));
		BillingClient.registerPurchase(SKU, "token1");
		// Idling delivers the purchase to the open activity, which then replaces the price with
		// License OK.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(a).contains("License OK"));
		assertFalse(texts(a).contains("Price: CHF 4.00"));
		assertTrue(IpacLicense.isPurchased());
	}

	@Test
	public void trialIsNotResetBySecondStart() {
		start();
		// The first start stored trialStart. Moving it back three days must show 14 - 3 = 11 days,
		// which proves the second start kept the stored value.
		long first = ipacSettings().getLong("trialStart", 0);
		ipacSettings().edit().putLong("trialStart", first - 3 * DAY).commit();
		assertTrue(texts(start()).contains("Trial License expires in 11 day(s)"));
	}

	@Test
	public void dateSetBackDoesNotReviveTheTrial() {
		start();
		// A trialSeen 20 days ahead looks like the clock was set back since the last start, and
		// the trial is no longer shown.
		ipacSettings().edit().putLong("trialSeen", System.currentTimeMillis() + 20 * DAY).commit();
		assertFalse(texts(start()).stream().anyMatch(s -> s.startsWith("Trial License")));
		long ahead = System.currentTimeMillis() + 30 * DAY;
		// Moving trialStart forward as well does not revive the trial.
		ipacSettings().edit().putLong("trialStart", ahead).putLong("trialSeen", ahead).commit();
		assertFalse(texts(start()).stream().anyMatch(s -> s.startsWith("Trial License")));
	}
}
