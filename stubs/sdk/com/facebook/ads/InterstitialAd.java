/* Stand-in for the Meta Audience Network SDK (its interstitial never reports back in this host): only what the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Every load succeeds; show() opens nothing and reports displayed, then dismissed. */
public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        main.post(() -> listener.onAdLoaded(this));
    }

    /**
     * Shows no screen; dismissal follows display at once, while the SDK waits for the user.
     */
    public boolean show() {
        main.post(() -> listener.onInterstitialDisplayed(this));
        main.post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    /** Drops whatever this ad had still to report. */
    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
