/* Stand-in for the Meta Audience Network SDK (its interstitial never reports back in this host): only what the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner is a plain view here; loading it shows nothing. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Loads nothing here; the SDK's banner requests an ad.
     */
    public void loadAd() {
    }

    /** Takes a banner's height (50dp) across the width it is given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
