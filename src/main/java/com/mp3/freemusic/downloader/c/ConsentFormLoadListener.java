/*
 * Receives a loaded consent form and decides whether to show it from the status held in
 * ConsentManager.consentInfo, which requestConsent must have set first. Showing the form attaches
 * a dismiss listener that loads it again; otherwise the callback ends the consent step.
 */
package com.mp3.freemusic.downloader.c;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.mp3.freemusic.downloader.AdCallback;

class ConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    /**
     * Package-visible so that ConsentFormDismissListener can reach the manager, activity and
     * callback when it reloads the form.
     */
    final ConsentManager consentManager;
    final Activity activity;
    final AdCallback callback;

    ConsentFormLoadListener(ConsentManager consentManager, Activity activity, AdCallback callback) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // When status is not REQUIRED the form is not shown and the flow goes on through the
        // callback.
        if (consentManager.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(activity, new ConsentFormDismissListener(this));
        } else if (callback != null) {
            callback.onAdDone();
        }
    }
}
