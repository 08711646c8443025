/*
 * Wraps rewarded video ads from the Google Mobile Ads SDK for a game activity and reports each
 * outcome to native code through three native methods. initAdMob starts the SDK and, once it
 * reports completion, loads the first rewarded ad on the UI thread; initAudienceNetwork separately
 * initializes Audience Network. requestRewardedAd either shows the loaded ad or reports failure
 * with code -1, possibly starting a reload. The loading and adReady flags are shared between the
 * load and show callbacks, and closing an ad starts loading the next one.
 */
package com.evrivel.ue4;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

public class MobileAdsHelper
{
	public MobileAdsHelper(GameActivity gameActivity, GameLogger gameLogger, String adUnitId)
	{
		activity = gameActivity;
		logger = gameLogger;
		this.adUnitId = adUnitId;
		logger.debug("[MobileAds] - MobileAdsHelper::MobileAdsHelper");
	}

	public void initAdMob()
	{
		logger.debug("[MobileAds] - MobileAdsHelper::InitAdMob");
		MobileAds.initialize(activity,  new OnInitializationCompleteListener() 
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				// Logs every adapter's description and latency; the map is only logged, so a
				// failed adapter does not stop the load below.
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus status = statusMap.get(adapterClass);
					logger.debug("[MobileAds] - MobileAdsHelper::initAdMob - " +
							String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
				}

				// The load is posted to the UI thread rather than run inside the listener,
				// matching the thread requestRewardedAd uses.
				activity.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						loadRewardedAd();
					}
				});
			}
		});
	}
	
	public void initAudienceNetwork()
	{
		logger.debug("[MobileAds] - MobileAdsHelper::InitAudienceNetwork");
		Context audienceNetworkContext = activity.getApplicationContext();
		// When the SDK already reports itself initialized, nothing is built, so repeated calls are
		// no-ops.
		if (!AudienceNetworkAds.isInitialized(audienceNetworkContext))
		{
			AudienceNetworkAds.buildInitSettings(audienceNetworkContext).withInitListener(new AudienceNetworkAds.InitListener()
			{
				@Override
				public void onInitialized(AudienceNetworkAds.InitResult result)
				{
					String message = result.isSuccess() ? "SUCCESS - " : "FAILED - ";
					logger.debug("[MobileAds] - AudienceNetworkInitializeHelper::onInitialized : " + message + result.getMessage());
				}
			}).initialize();
		}
	}
	
	/**
	 * Each call replaces rewardedAd with a new instance; loading stays true until one of the two
	 * callbacks clears it, and adReady is set only on success.
	 */
	private void loadRewardedAd()
	{
		loading = true;
		rewardedAd = new RewardedAd(activity, adUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		rewardedAd.loadAd(adRequest, new RewardedAdLoadCallback() 
		{
			@Override
			public void onRewardedAdLoaded()
			{
				logger.debug("[MobileAds] RewardedAdLoadCallback::onRewardedAdLoaded");
				loading = false;
				adReady = true;
			}
			
			@Override
			public void onRewardedAdFailedToLoad(int errorCode)
			{
				logger.debug("[MobileAds] RewardedAdLoadCallback::onRewardedAdFailedToLoad : " + errorCode);
				loading = false;
			}
		});
	}
	
	private void showRewardedAd()
	{
		// Cleared before showing, so isAdReady reports false while the ad is on screen and until
		// the next load succeeds.
		adReady = false;
		rewardedAd.show(activity, new RewardedAdCallback() {
			@Override
			public void onRewardedAdOpened()
			{
				logger.debug("[MobileAds] RewardedAdCallback::onRewardedAdOpened");
			}
			
			@Override
			public void onRewardedAdClosed()
			{
				logger.debug("[MobileAds] RewardedAdCallback::onRewardedAdClosed");
				// Native code hears of the close before the next ad starts loading; the reward
				// arrives separately through onUserEarnedReward, so a close without a reward
				// yields only this call.
				nativePlayRewardedClose();
				activity.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						loadRewardedAd();
					}
				});
			}
			
			@Override
			public void onUserEarnedReward(RewardItem item)
			{
				logger.debug("[MobileAds] RewardedAdCallback::onUserEarnedReward");
				nativePlayRewardedComplete(item.getType(), item.getAmount());
			}
			
			@Override
			public void onRewardedAdFailedToShow(int errorCode)
			{
				logger.debug("[MobileAds] RewardedAdCallback::onRewardedAdFailedToShow : " + errorCode);
				nativePlayRewardedFail(errorCode);
			}
		});
	}
	
	/**
	 * True only between a successful load and the next show.
	 */
	public boolean isAdReady()
	{
		return adReady;
	}
	
	/**
	 * Returns nothing; the caller learns the outcome only through the native callbacks.
	 */
	public void requestRewardedAd()
	{
		activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if (rewardedAd != null && rewardedAd.isLoaded())
				{
					showRewardedAd();
				}
				else
				{
					// Starts a new load only if none is in flight, so repeated requests while
					// loading do not start duplicate loads. Before initialization has started the
					// first load, there is no ad yet and that load is left to it.
					if (!loading && rewardedAd != null)
					{
						loadRewardedAd();
					}

					// notify native layer of failure
					nativePlayRewardedFail(-1);
				}
			}
		});
	}
	
	/**
	 * Implemented in native code; type and amount come straight from the RewardItem.
	 */
	public native void nativePlayRewardedClose();
	public native void nativePlayRewardedComplete(String type, int amount);
	public native void nativePlayRewardedFail(int errCode);
	
	private GameActivity activity;
	private GameLogger logger;
	private String adUnitId;
	/**
	 * Set in loadRewardedAd and cleared by either load callback; requestRewardedAd checks it to
	 * avoid overlapping loads.
	 */
	private boolean loading = false;
	private boolean adReady = false;
	
	private RewardedAd rewardedAd;
}
