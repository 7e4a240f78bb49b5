/*
 * Wraps the Mobile Ads library for one banner and one cached interstitial per instance. showBanner
 * creates an AdView, adds it to the given layout and loads it at an adaptive width.
 * loadInterstitial fetches an interstitial in the background and stores it in a field that
 * showInterstitial later reads. showInterstitial only displays an ad when a load has already
 * succeeded, so loadInterstitial must run earlier for an ad to appear; in every case the caller's
 * AdCallback is told to continue. Each public method starts MobileAds initialization itself and
 * ignores its result.
 */
package com.mp3.freemusic.downloader.c;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mp3.freemusic.downloader.AdCallback;
import com.mp3.freemusic.downloader.R;

public class AdManager {
    /**
     * Set by the load callback and cleared on load failure and once the ad has been shown, so a
     * loaded interstitial is displayed at most once.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerView;

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner
     * size; e.g. 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private AdSize createAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Needs bannerView to exist, so it is called only from showBanner after the view is created;
     * the size is set before loadAd is called.
     */
    private void loadBanner(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize(activity);
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
    }

    public void loadInterstitial(Activity activity) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Initialization is complete.
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // The result arrives asynchronously; until onAdLoaded runs, showInterstitial still sees
        // the previous value, or null.
        InterstitialAd.load(
                activity,
                activity.getString(R.string.admob_interestial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void showBanner(Activity activity, FrameLayout layout) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Initialization is complete.
            }
        });

        // Each call creates a new AdView and replaces the field; earlier views stay in whichever
        // layout they were added to.
        bannerView = new AdView(activity);
        bannerView.setAdUnitId(activity.getString(R.string.admob_banner));
        layout.addView(bannerView);
        loadBanner(activity);
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        // With no loaded ad, the callback fires at once so the caller's flow is not held up.
        if (interstitialAd != null) {
            interstitialAd.show(activity);

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    callback.onAdDone();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    callback.onAdDone();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared on display, so later showInterstitial calls go straight to the
                    // callback until another load finishes.
                    interstitialAd = null;
                }
            });
        } else {
            callback.onAdDone();
        }
    }
}
