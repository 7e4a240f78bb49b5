/*
 * Shows banner and interstitial ads through the AudienceNetworkAds library. showBanner adds a
 * fixed-height banner view to the given layout and loads it. showInterstitial creates, loads and
 * shows a new interstitial in one pass, then destroys it and calls the AdCallback once it is
 * dismissed or reports an error. Both methods start library initialization themselves before use.
 */
package com.mp3.freemusic.downloader.c;

import android.app.Activity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mp3.freemusic.downloader.AdCallback;
import com.mp3.freemusic.downloader.R;

public class FanAdManager {
    AdView bannerView;
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener;

    public void showBanner(Activity activity, FrameLayout layout) {
        AudienceNetworkAds.initialize(activity);
        // The view is added to the layout before loadAd, so the 50-high banner holds its place in
        // the layout before any ad arrives.
        bannerView = new AdView(activity, activity.getString(R.string.fan_banner), AdSize.BANNER_HEIGHT_50);
        layout.addView(bannerView);
        bannerView.loadAd();
    }

    public void showInterstitial(Activity activity, final AdCallback callback) {
        AudienceNetworkAds.initialize(activity);
        // A fresh InterstitialAd is created per call, replacing any earlier one held in the field;
        // each is destroyed once dismissed or failed.
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.fan_interestial));
        interstitialListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Destroying releases the ad's resources; the callback is the caller's only signal
                // that the ad step is over.
                interstitialAd.destroy();
                if (callback != null)
                    callback.onAdDone();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();
                if (callback != null)
                    callback.onAdDone();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads, so the caller waits through the load time before
                // seeing the ad or reaching onAdDone.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // The listener has to be attached through the load config, since its onAdLoaded is what
        // triggers show.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
    }
}
