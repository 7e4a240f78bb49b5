/* Stand-in for Google's User Messaging Platform (not served here): only what the app calls. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Showing the form records consent in the app's own preferences and reports the dismissal. */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Records consent unasked, unlike the real form.
        ConsentInformation.store(activity).edit().putBoolean("obtained", true).apply();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
