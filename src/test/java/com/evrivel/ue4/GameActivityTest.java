/*
 * Launches GameActivity once and checks that its three helpers are ready and that the SDK passed
 * its five services to the native Initialize.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrodex.sdk.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	/**
	 * The start: GameActivity makes the helpers and joins them to the stand-ins and the SDK.
	 */
	@Test
	public void startsAndJoinsItsParts() throws Exception
	{
		GameActivity activity = Engine.launch().get();

		assertTrue(activity.facebookHelper.isFacebookSetup());
		assertTrue(activity.mobileAdsHelper.isAdReady());
		assertTrue(activity.storeBridge.isAllowedToMakePurchases());
		// The names follow the parameter order of JavaServices.Initialize.
		assertEquals("[Initialize ThreadServices NativeCryptoFunctions StorageServices NetworkServices CacheDirProvider]", Core.calls.toString());
	}
}
