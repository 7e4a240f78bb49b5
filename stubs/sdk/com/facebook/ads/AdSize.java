/* Stand-in for the Meta Audience Network SDK (its interstitial never reports back in this host): only what the app calls. */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
