/*
 * Drives OneStoreHelper against the store service that Engine.launch installs, with product gem
 * added. screen polls until the helper has started a store screen, and the test then feeds results
 * back with receiveResult. Outcomes are read from Engine lines and from owned, which asks the
 * store directly for the in-app ids it still holds. receipt builds the purchase id, Base64 data
 * and signature triple that purchase lines carry.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Collections.nCopies;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.onestore.extern.iap.InAppPurchaseService;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OneStoreHelperTest
{
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private OneStoreHelper helper;
	private InAppPurchaseService store;

	@Before
	public void setUp() throws Exception
	{
		controller = Engine.launch();
		activity = controller.get();
		helper = (OneStoreHelper) activity.storeBridge;
		store = Engine.store;
		store.addProduct("gem", "Gem", "1200");
	}

	/** Waits for the helper's thread to start the store's screen, and hands back its intent. */
	private Intent screen() throws Exception
	{
		Engine.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static Intent purchaseScreen(String productId, String payload)
	{
		return new Intent().putExtra("productId", productId).putExtra("developerPayload", payload);
	}

	private String owned()
	{
		// Asks the store itself, bypassing the helper, so a consumed purchase shows as [] and an
		// unconsumed one as [gem].
		return store.getPurchases(5, "", "inapp", null).getStringArrayList("productIdList").toString();
	}

	private static String receipt(Intent result)
	{
		String data = result.getStringExtra("purchaseData");
		// The regex keeps just the purchaseId value of the JSON data; for example, data holding
		// "purchaseId":"abc" gives "abc <Base64 of the data> <signature>".
		return data.replaceAll(".*\"purchaseId\":\"([^\"]*)\".*", "$1") + " "
			+ Base64.getEncoder().encodeToString(data.getBytes()) + " " + result.getStringExtra("purchaseSignature");
	}

	@Test
	public void bindsToTheInstalledStoreOrAsksForItsUpdate() throws Exception
	{
		assertTrue(helper.isAllowedToMakePurchases());
		assertTrue(Engine.waitFor(() -> Engine.logged("In-app billing version 5 supported") == 1));
		controller.destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

		Engine.calls.clear();
		// With the service gone, a new activity's store helper reports a query line with code 11
		// and no lists; calls is cleared by hand because buildActivity skips launch.
		shadowOf(activity.getPackageManager()).removeService(new ComponentName(InAppPurchaseService.STORE_PACKAGE, InAppPurchaseService.class.getName()));
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("[query 11 null null null null null]", Engine.calls.toString());
	}

	@Test
	public void signInThroughTheLoginScreen() throws Exception
	{
		// The first sign-in screen is answered OK with code 0, and the next sign-in opens the
		// login screen.
		helper.signInOneStore();
		shadowOf(activity).receiveResult(screen(), Activity.RESULT_OK, new Intent().putExtra("responseCode", 0));
		helper.signInOneStore();
		Intent login = screen();
		assertEquals(InAppPurchaseService.ACTION_LOGIN, login.getAction());

		// Cancelling the login reports code -1 through a query line, and a further sign-in opens
		// the login screen again.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra("responseCode", 1));
		assertEquals("[query -1 null null null null null]", Engine.calls.toString());
		helper.signInOneStore();
		assertEquals(InAppPurchaseService.ACTION_LOGIN, screen().getAction());
	}

	@Test
	public void queryInBatchesOfTwenty() throws Exception
	{
		List<String> ids = new ArrayList<String>();
		// 21 ids need two batches of twenty, logged once as "Grabbing from 0 to 1", yet the answer
		// still arrives as one line with every id in order.
		for (int i = 0; i < 21; i++)
		{
			store.addProduct("p" + i, "T", "100");
			ids.add("p" + i);
		}
		helper.queryInAppPurchases(ids.toArray(new String[0]));
		String query = Engine.await("query");
		assertEquals("query 0 " + ids + " " + nCopies(21, "T") + " " + nCopies(21, "₩100") + " " + nCopies(21, "100.0") + " " + nCopies(21, "KRW"), query);
		assertEquals(1, Engine.logged("Grabbing from 0 to 1"));

		Engine.calls.clear();
		// An empty id list reports -1, and a list with one unknown id reports 4 with no partial
		// results.
		helper.queryInAppPurchases(new String[0]);
		assertEquals("query -1 null null null null null", Engine.await("query"));
		Engine.calls.clear();
		helper.queryInAppPurchases(new String[] {"gem", "unknown"});
		assertEquals("query 4 null null null null null", Engine.await("query"));
	}

	@Test
	public void purchaseThroughThePurchaseScreenIsConsumed() throws Exception
	{
		helper.beginPurchase("gem");
		Intent purchase = screen();
		assertEquals("ue4.gem", purchase.getStringExtra("developerPayload"));
		Intent result = store.completePurchase(purchase);
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, result);
		assertEquals("purchase 0 gem " + receipt(result), Engine.await("purchase"));
		// A successful purchase is reported with its receipt and then consumed, so the store holds
		// nothing.
		assertEquals("[]", owned());

		Engine.calls.clear();
		helper.beginPurchase("gem");
		shadowOf(activity).receiveResult(screen(), Activity.RESULT_CANCELED, new Intent());
		assertEquals("purchase 1    ", Engine.await("purchase"));

		Engine.calls.clear();
		helper.beginPurchase("gem");
		shadowOf(activity).receiveResult(screen(), Activity.RESULT_OK, new Intent());
		// An OK result with no purchase data reports -1 and is already recorded when receiveResult
		// returns.
		assertEquals("[purchase -1    ]", Engine.calls.toString());

		Engine.calls.clear();
		helper.beginPurchase("gem");
		purchase = screen();
		// Purchase data whose payload differs from the expected ue4.gem reports -1 with only the
		// product id.
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, store.completePurchase(purchaseScreen("gem", "ue4.other")));
		assertEquals("purchase -1 gem   ", Engine.await("purchase"));

		Engine.calls.clear();
		helper.beginPurchase("unknown");
		assertEquals("purchase 4 unknown   ", Engine.await("purchase"));
	}

	@Test
	public void restoreConsumesEveryOwnedPurchaseOverPages() throws Exception
	{
		List<String> ids = new ArrayList<String>();
		List<String> receipts = new ArrayList<String>();
		// The <= bound makes PAGE_SIZE + 1 purchases, so the owned list spans more than one page.
		for (int i = 0; i <= InAppPurchaseService.PAGE_SIZE; i++)
		{
			ids.add("p" + i);
			receipts.add(receipt(store.completePurchase(purchaseScreen("p" + i, "ue4.p" + i))));
		}

		// Empty arrays still restore every owned purchase: all ids come back in order with each
		// receipt's data, and none remain owned.
		helper.restorePurchases(new String[0], new boolean[0]);

		String restore = Engine.await("restore");
		assertTrue(restore.startsWith("restore 0 " + ids));
		for (String receipt : receipts)
		{
			assertTrue(restore.contains(receipt.split(" ")[1]));
		}
		assertEquals("[]", owned());
	}

	@Test
	public void existingPurchasesArePassedOnNotConsumed() throws Exception
	{
		String receipt = receipt(store.completePurchase(purchaseScreen("gem", "ue4.gem")));
		String[] parts = receipt.split(" ");

		// Existing purchases are reported with id, purchase id, data and signature, but unlike a
		// restore they stay owned.
		helper.queryExistingPurchases();

		assertEquals("existing 0 [gem] [" + parts[0] + "] [" + parts[1] + "] [" + parts[2] + "]", Engine.await("existing"));
		assertEquals("[gem]", owned());
	}

	@Test
	public void consumePurchaseByToken() throws Exception
	{
		String token = receipt(store.completePurchase(purchaseScreen("gem", "ue4.gem"))).split(" ")[0];

		helper.consumePurchase(token);

		// The consume is checked by polling owned until it is empty.
		assertTrue(Engine.waitFor(() -> owned().equals("[]")));
	}
}
