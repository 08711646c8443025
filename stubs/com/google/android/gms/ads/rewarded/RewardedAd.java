// Stand-in for the Google Mobile Ads SDK's rewarded ad, which is not served here and whose ad
// service is not rebuilt: an ad loads for any ad unit id that is not empty, and showing it plays
// it at once and grants the reward set for its ad unit.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd {

    private static final Map<String, RewardItem> rewards = new HashMap<String, RewardItem>();

    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The ad unit's reward, as set up for it with the ad service.
     */
    public static void setReward(String adUnitId, String type, int amount) {
        rewards.put(adUnitId, new RewardItem(type, amount));
    }

    /**
     * Answers on the main thread.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad plays once: after it the ad is no longer loaded.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        RewardItem reward = rewards.get(adUnitId);
        callback.onUserEarnedReward(reward != null ? reward : new RewardItem("", 0));
        callback.onRewardedAdClosed();
    }
}
