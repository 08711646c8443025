/*
 * Robolectric shadows replace the native callbacks of FacebookHelper, MobileAdsHelper and
 * OneStoreHelper, so each callback adds one space-joined line to the static calls list instead of
 * going to JNI. Tests start with launch, which clears calls, registers a store service for binding
 * and builds GameActivity. They read results with await, which polls through waitFor while idling
 * the main looper, and read the game's logcat with logged. calls and store are static and outlive
 * each test, so launch's clearing keeps lines from earlier launches out.
 */
package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.onestore.extern.iap.InAppPurchaseService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the engine's native side: shadows of the helpers' native methods record each call and
 * its arguments, one line a call.
 */
public class Engine
{
	/**
	 * Callbacks can arrive from helper threads while await iterates, and a copy-on-write list lets
	 * that iteration run over a snapshot without ConcurrentModificationException.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	/** The store that the last launch installed. */
	public static InAppPurchaseService store;

	/**
	 * Joins the arguments with single spaces, expanding Object and float arrays as bracketed lists
	 * and printing the rest with String.valueOf, so null prints as null. For example,
	 * record("purchase", 1, "", "", "", "") gives "purchase 1" followed by four spaces, because
	 * each empty string still gets its leading space.
	 */
	static void record(Object... args)
	{
		StringBuilder line = new StringBuilder();
		for (Object arg : args)
		{
			line.append(line.length() > 0 ? " " : "");
			// Only Object[] and float[] are expanded; the shadows pass no other array types.
			line.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg)
				: arg instanceof float[] ? Arrays.toString((float[]) arg) : String.valueOf(arg));
		}
		calls.add(line.toString());
	}

	/**
	 * Runs the main thread until the condition holds, for at most 5 s; false when it never did.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 500 rounds with a 10 ms sleep each give the 5 s limit, plus whatever time the idling
		// takes.
		for (int i = 0; i < 500; i++)
		{
			// Runs work posted to the main looper, so callbacks that other threads post there are
			// delivered between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * Waits for a call starting with prefix and hands it back; null when none came.
	 */
	public static String await(final String prefix) throws InterruptedException
	{
		// A one-element array, because the lambda cannot assign to a captured local.
		final String[] found = new String[1];
		waitFor(() -> {
			for (String call : calls)
			{
				// Rescans the whole list each round, and a later matching line replaces an earlier
				// one, so the most recent match at that moment is returned.
				found[0] = call.startsWith(prefix) ? call : found[0];
			}
			return found[0] != null;
		});
		// Stays null when waitFor ran out of time, since its false result is not checked.
		return found[0];
	}

	/**
	 * How many of the game's log messages contain the text.
	 */
	public static int logged(String text)
	{
		int count = 0;
		// UE4 is the tag GameLogger writes under; each message counts once, however often it
		// contains the text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UE4"))
		{
			count += item.msg.contains(text) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Installs the stand-in store as the service that the store app binds under its component.
	 */
	public static InAppPurchaseService installStore() throws Exception
	{
		InAppPurchaseService store = new InAppPurchaseService();
		Application app = RuntimeEnvironment.getApplication();
		// The component sits in the store package and is named after the service class; the action
		// is the class name plus .ACTION.
		ComponentName component = new ComponentName(InAppPurchaseService.STORE_PACKAGE, InAppPurchaseService.class.getName());
		Intent intent = new Intent(InAppPurchaseService.class.getName() + ".ACTION").setComponent(component);
		// Registering the service and its intent filter lets package manager lookups resolve it,
		// and addServiceIfNotPresent keeps repeated launches in one test from adding it twice.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(intent.getAction()));
		// A bindService call with this intent then connects to the component and is handed store
		// as its binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, store);
		return store;
	}

	/**
	 * Launches GameActivity with the store installed, and clears what earlier launches recorded.
	 */
	public static ActivityController<GameActivity> launch() throws Exception
	{
		calls.clear();
		// Installed before the activity is built, so the store helper created in onCreate finds
		// the service.
		store = installStore();
		// setup runs create, start, postCreate, resume and visible in turn.
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	/**
	 * Each Facebook callback becomes a line led by a short label, followed by its arguments in
	 * parameter order.
	 */
	@Implements(FacebookHelper.class)
	public static class Facebook
	{
		@Implementation
		protected void nativeFacebookOnQueryUserInfoComplete(int requestID, boolean success, String[] userIDs, String userInfo, String error)
		{
			record("queryUserInfo", requestID, success, userIDs, userInfo, error);
		}

		@Implementation
		protected void nativeFacebookOnSharePostComplete(int requestID, boolean success)
		{
			record("sharePost", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnShareLinkContentComplete(int requestID, boolean success)
		{
			record("shareLinkContent", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnSharePhotoContentComplete(int requestID, boolean success)
		{
			record("sharePhotoContent", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnLoginComplete(int requestID, boolean success, String accessToken, String facebookUserID, String facebookUserName, String error)
		{
			record("login", requestID, success, accessToken, facebookUserID, facebookUserName, error);
		}

		@Implementation
		protected void nativeFacebookOnLogoutComplete(int requestID, boolean success)
		{
			record("logout", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnAccessTokenChange(String accessToken)
		{
			record("accessTokenChange", accessToken);
		}

		@Implementation
		protected void nativeFacebookOnProfileChange(String facebookUserID)
		{
			record("profileChange", facebookUserID);
		}

		@Implementation
		protected void nativeFacebookOnRequestNewReadPermissionsComplete(int requestID, boolean success)
		{
			record("readPermissions", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnRequestNewPublishPermissionsComplete(int requestID, boolean success)
		{
			record("publishPermissions", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnReadFriendsComplete(int requestID, boolean success, String result, String error)
		{
			record("readFriends", requestID, success, result, error);
		}

		@Implementation
		protected void nativeFacebookOnFlushLeaderboardsComplete(int requestID, boolean success)
		{
			record("flushLeaderboards", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnWriteAchievementsComplete(int requestID, boolean success)
		{
			record("writeAchievements", requestID, success);
		}

		@Implementation
		protected void nativeFacebookOnOpenGraphPostComplete(int requestID, boolean success)
		{
			record("openGraphPost", requestID, success);
		}
	}

	@Implements(MobileAdsHelper.class)
	public static class Ads
	{
		@Implementation
		protected void nativePlayRewardedClose()
		{
			record("rewardedClose");
		}

		@Implementation
		protected void nativePlayRewardedComplete(String type, int amount)
		{
			record("rewardedComplete", type, amount);
		}

		@Implementation
		protected void nativePlayRewardedFail(int errCode)
		{
			record("rewardedFail", errCode);
		}
	}

	@Implements(OneStoreHelper.class)
	public static class Store
	{
		@Implementation
		protected void nativePurchaseComplete(int responseCode, String productIdentifier, String token, String encodedReceipt, String dataSignature)
		{
			record("purchase", responseCode, productIdentifier, token, encodedReceipt, dataSignature);
		}

		@Implementation
		protected void nativeQueryComplete(int responseCode, String[] productIdList, String[] productTitleList, String[] productPriceList, float[] productPriceValueList, String[] productCurrencyCodeList)
		{
			// The price values arrive as float[], which record prints as a list such as [100.0].
			record("query", responseCode, productIdList, productTitleList, productPriceList, productPriceValueList, productCurrencyCodeList);
		}

		@Implementation
		protected void nativeRestorePurchasesComplete(int responseCode, String[] productIdList, String[] transactionIdList, String[] encodedReceiptList, String[] dataSignatureList)
		{
			record("restore", responseCode, productIdList, transactionIdList, encodedReceiptList, dataSignatureList);
		}

		@Implementation
		protected void nativeQueryExistingPurchasesComplete(int responseCode, String[] productIdList, String[] transactionIdList, String[] encodedReceiptList, String[] dataSignatureList)
		{
			record("existing", responseCode, productIdList, transactionIdList, encodedReceiptList, dataSignatureList);
		}
	}
}
