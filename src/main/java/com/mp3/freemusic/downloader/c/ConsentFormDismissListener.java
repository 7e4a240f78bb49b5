/*
 * After the consent form is dismissed, loads the form again through the owning ConsentManager with
 * the same activity and callback, so the status check in ConsentFormLoadListener repeats until
 * consent is no longer required.
 */
package com.mp3.freemusic.downloader.c;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentFormLoadListener loadListener;

    ConsentFormDismissListener(ConsentFormLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        loadListener.consentManager.loadConsentForm(loadListener.activity, loadListener.callback);
    }
}
