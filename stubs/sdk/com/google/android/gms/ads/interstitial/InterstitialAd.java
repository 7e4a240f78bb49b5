/* Stand-in for the Google Mobile Ads SDK (not served here): only what the app calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.Later;

/** Every load succeeds; show() opens nothing and reports shown, then dismissed. */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        Later.run(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses at once; the SDK waits for the user.
     */
    public void show(Activity activity) {
        Later.run(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        Later.run(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
