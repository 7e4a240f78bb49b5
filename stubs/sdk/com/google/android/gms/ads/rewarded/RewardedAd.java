/* Stand-in for the Google Mobile Ads SDK (not served here): only what the app calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.Later;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Every load succeeds; show() opens nothing and reports shown, one earned reward, dismissed. */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        Later.run(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Always rewards and dismisses at once; the SDK waits for the user.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Later.run(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
        });
        Later.run(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
