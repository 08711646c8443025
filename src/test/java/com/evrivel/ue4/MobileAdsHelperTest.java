/*
 * Tests the rewarded-ad helper. The reward for the unit id is set on RewardedAd before launch, so
 * the ad the activity's helper loads pays coins 50. Results come back as Engine lines and as
 * GameLogger messages.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsHelperTest
{
	private GameActivity activity;

	@Before
	public void setUp() throws Exception
	{
		RewardedAd.setReward("ca-app-pub-3940256099942544/5224354917", "coins", 50);
		activity = Engine.launch().get();
	}

	@Test
	public void initAdMobLogsTheAdaptersAndLoadsTheFirstAd()
	{
		// initAdMob logs each adapter's status exactly once, and the first ad is loaded by the end
		// of launch.
		assertEquals(1, Engine.logged("Adapter name: com.google.android.gms.ads.MobileAds, Description: Ready, Latency: "));
		assertTrue(activity.mobileAdsHelper.isAdReady());
	}

	@Test
	public void requestWithAnAdLoadedShowsItAndLoadsAFreshOne()
	{
		activity.mobileAdsHelper.requestRewardedAd();

		// Showing the ad delivers the reward before the close, and the ad stays spent until idling
		// the looper lets the reload finish.
		assertEquals("[rewardedComplete coins 50, rewardedClose]", Engine.calls.toString());
		assertFalse(activity.mobileAdsHelper.isAdReady());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mobileAdsHelper.isAdReady());
	}

	@Test
	public void requestWithNoAdLoadedFailsAndStartsOneLoad()
	{
		// An empty unit id never loads, so each request fails at once with -1, and the two
		// back-to-back requests add just one more failed load, not two.
		MobileAdsHelper ads = new MobileAdsHelper(activity, activity.logger, "");
		ads.initAdMob();
		ads.requestRewardedAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Engine.logged("onRewardedAdFailedToLoad : 1"));

		ads.requestRewardedAd();
		ads.requestRewardedAd();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[rewardedFail -1, rewardedFail -1, rewardedFail -1]", Engine.calls.toString());
		assertEquals(2, Engine.logged("onRewardedAdFailedToLoad : 1"));
		assertFalse(ads.isAdReady());
	}

	@Test
	public void initAudienceNetworkSkipsWhenInitialized()
	{
		// The network was initialized at launch, so a second call logs no further onInitialized.
		assertTrue(AudienceNetworkAds.isInitialized(activity));
		int initialized = Engine.logged("onInitialized : SUCCESS");

		activity.mobileAdsHelper.initAudienceNetwork();

		assertEquals(initialized, Engine.logged("onInitialized : SUCCESS"));
	}
}
