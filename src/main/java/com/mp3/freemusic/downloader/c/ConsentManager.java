/*
 * Runs the consent step that comes before ads: requestConsent refreshes the consent information
 * and then either loads a consent form or calls the callback. Form loading goes through
 * ConsentFormLoadListener, which shows the form while consent is required, and each dismissal
 * loads it again through loadConsentForm. Each path that shows no form ends in
 * callback.onAdDone(), so the caller continues once consent is settled or a step fails.
 */
package com.mp3.freemusic.downloader.c;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mp3.freemusic.downloader.AdCallback;

public class ConsentManager {
    /**
     * Set by requestConsent and read by ConsentFormLoadListener; it is null until requestConsent
     * has run, so loadConsentForm depends on that call coming first.
     */
    ConsentInformation consentInfo;

    public void requestConsent(Activity activity, AdCallback callback) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Initialization is complete.
            }
        });
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // A form can be available even when consent is not required; the load
                        // listener then skips showing it and calls the callback.
                        if (consentInfo.isConsentFormAvailable()) {
                            loadConsentForm(activity, callback);
                        } else {
                            callback.onAdDone();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update does not hold the caller back; the flow continues as if
                        // consent were handled.
                        if (callback != null)
                            callback.onAdDone();
                    }
                });
    }

    /**
     * Public so the dismiss listener can call it again; a null callback is tolerated on the
     * failure path.
     */
    public void loadConsentForm(Activity activity, AdCallback callback) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new ConsentFormLoadListener(this, activity, callback),
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        if (callback != null)
                            callback.onAdDone();
                    }
                }
        );
    }
}
