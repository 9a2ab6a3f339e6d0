/*
 * Exercises the billing v2 path under Robolectric. A bind to the Market billing service is routed
 * to MarketBillingStandIn, syronorBillingAct is started for an item, and the service start that
 * the receiver requests is run by hand. BillingPrefs over the app's package name is the shared
 * state: the activity writes the UUID, a flag and order lists, and the tests read them back.
 * Further tests pin the timeout, the list limits in BillingPrefs, the response code mapping and
 * Inventory parsing.
 */
package syronor.sample.pac.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServerStandIn;
import standin.MarketBillingStandIn;

/** The billing v2 path (Market billing service, receiver, service, requests), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class BillingV2Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private final BillingPrefs prefs = new BillingPrefs(app, app.getPackageName());

	@Before
	public void setUp() throws Exception {
		GameServerStandIn.start();
		// Routes a bind for the billing action in package com.android.vending to
		// MarketBillingStandIn, so the activity's bindService connects inside the test.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MarketBillingStandIn.BIND_ACTION).setPackage("com.android.vending"), new ComponentName("com.android.vending", "MarketBillingStandIn"), new MarketBillingStandIn(app));
	}

	/**
	 * Starts the activity with the item ID as an extra. It then drains the main looper up to 1000
	 * times, 10 ms apart, until a UUID is stored, and once more so tasks posted after that run.
	 */
	private syronorBillingAct run(String itemId) throws InterruptedException {
		syronorBillingAct act = Robolectric.buildActivity(syronorBillingAct.class,
				new Intent().putExtra("SYRONOR_ITEM_ID", itemId)).setup().get();
		for (int i = 0; i < 1000 && prefs.getUuid().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** Runs the service start that the receiver asked for, as the system would. */
	private void startService() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do { // binding the Market service is logged as a start too
			started = shadowOf(app).getNextStartedService();
		} while (started.getComponent() == null);
		assertEquals(syronorBillingService.class.getName(), started.getComponent().getClassName());
		// Creates the service with the started intent and delivers it with flags 0 and start ID 1.
		Robolectric.buildService(syronorBillingService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void buyComesBackCanceledAndAForgedNoticeIsRefused() throws Exception {
		syronorBillingAct act = run("kemcoit00360001");
		// A 32-character UUID and a true flag mark the purchase in progress. After the canceled
		// reply, the flag reads false even with a true default, so false was actually written.
		assertEquals(32, prefs.getUuid().length());
		assertTrue(prefs.prefs.getBoolean("SYRONOR_FALG", false));
		startService();
		assertEquals("BILLINGERROR_USER_CANCELED", shadowOf(act).getResultIntent().getStringExtra("RESPONS"));
		assertFalse(prefs.prefs.getBoolean("SYRONOR_FALG", true));

		// A notice with a fresh nonce but a signature that does not verify must record no order:
		// the backup stays empty and parsePurchases returns null.
		long nonce = Security.generateNonce();
		String notice = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
				+ "\"productId\":\"kemcoit00360001\",\"purchaseTime\":1,\"purchaseState\":0}]}";
		new syronorBillingReceiver().onReceive(app, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", notice).putExtra("inapp_signature", "c2lnbmF0dXJl"));
		startService();
		assertEquals("", prefs.getBackup());
		assertNull(Security.parsePurchases(app, notice, "c2lnbmF0dXJl"));
	}

	@Test
	public void restoreWithNothingTimesOutAndStopsTheTimer() throws Exception {
		syronorBillingAct act = run("");
		// Reads the activity's private timer by reflection, to check afterwards that it was
		// stopped.
		TimeoutHandler timer = org.robolectric.util.ReflectionHelpers.getField(act, "timer");
		// Advancing the looper 31 s passes the timeout: an empty item ID ends with NOTPAY, and no
		// message 0 stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("NOTPAY", shadowOf(act).getResultIntent().getStringExtra("RESPONS"));
		assertFalse(timer.hasMessages(0));
	}

	@Test
	public void prefsKeepTheItemDayAndNotifyLists() {
		// After 22 saves, the backup, day and notify lists keep every entry in order, while the
		// old-notify list keeps only the last 20 (n3 to n22).
		for (int i = 1; i <= 22; i++) {
			prefs.saveData("o" + i, "d" + i, "n" + i);
		}
		assertTrue(prefs.getBackup().startsWith("o1,o2,o3,"));
		assertTrue(prefs.getDay().endsWith(",d21,d22"));
		assertTrue(prefs.prefs.getString("SYRONOR_NOTIFY", "").startsWith("n1,n2,n3,"));
		assertEquals(20, prefs.getOldNotify().split(",").length);
		assertTrue(prefs.getOldNotify().startsWith("n3,"));
		// clearBackup empties both the backup list and the day list.
		prefs.clearBackup();
		assertEquals("", prefs.getBackup() + prefs.getDay());
	}

	@Test
	public void responseCodesAndTheItemList() {
		// Code 4 maps to RESULT_ITEM_UNAVAILABLE, while both 7 and -1 fall back to RESULT_ERROR.
		assertEquals(ResponseCode.RESULT_ITEM_UNAVAILABLE, ResponseCode.fromCode(4));
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(7));
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(-1));
		assertEquals(5, ResponseCode.RESULT_DEVELOPER_ERROR.ordinal());

		// Entries are comma separated, with three fields joined by "=". A last field of 0 leaves
		// the item listed but not owned, while 10 and -1 both count as owned. An answer with no
		// entries, such as ERR1, gives an empty inventory.
		Inventory inventory = new Inventory("a=100=0,p=100=10,m=100=-1");
		assertEquals(List.of("m", "p"), List.of(inventory.getOwnedItems()).stream().sorted().toList());
		assertTrue(inventory.containsItem("a") && !inventory.isOwned("a"));
		assertTrue(new Inventory("ERR1").isEmpty());
	}
}
